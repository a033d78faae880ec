/*
 * Response body carrying an advertiser's access token and advertiser id.
 */
package com.jaltalor.analysis;

import com.jaltalor.common.BaseResponse;

/** Advertiser token answer. */
public class AdTokenResponse extends BaseResponse {
    public String accessToken;
    public String advertiserId;
}
