/*
 * Temporary access credentials: key id, key secret, session token and an expiry time.
 */
package com.jaltalor.analysis;

public class SecurityToken {
    public String accessKeyId;
    public String accessKeySecret;
    public String securityToken;
    /** Seconds. */
    public long expiration;
}
