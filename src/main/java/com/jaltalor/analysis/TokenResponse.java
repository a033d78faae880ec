package com.jaltalor.analysis;

/** STS token answer; serverTime in seconds. */
public class TokenResponse {
    public int code;
    public long serverTime;
    public SecurityToken token = new SecurityToken();
}
