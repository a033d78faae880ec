/*
 * Pairs application info from ServerUrls with ad IDs from AdTokenResponse and prints both through
 * their own toString methods.
 */
package com.jaltalor.config;

import com.StringDecoder;

/**
 * 配置束
 */
public class ConfigBundle {
    /** 应用数据 */
    public ServerUrls appData = new ServerUrls();
    /** 广告配置 */
    public AdTokenResponse adData = new AdTokenResponse();

    @Override
    public String toString() {
        return StringDecoder.decode(new byte[]{}, "") + appData + StringDecoder.decode(new byte[]{}, "")
                + adData + "";
    }
}
