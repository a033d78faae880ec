/*
 * Models the cloud-control response: a status code, numbered app settings and an AdTokenResponse
 * of ad IDs. copy duplicates all of it, and settings comparison goes through dataToString, so any
 * field added to ConfigValues has to be added to copy and dataToString too, and to
 * ConfigUpdater.update if it should take effect.
 */
package com.jaltalor.config;

import com.StringDecoder;

/**
 * 云控配置响应
 */
public class RemoteConfig {
    public int code;
    /** 应用配置 */
    public ConfigValues data = new ConfigValues();
    /** 广告ID */
    public AdTokenResponse adData = new AdTokenResponse();

    public RemoteConfig copy() {
        RemoteConfig cp = new RemoteConfig();
        // The new instance already has its own ConfigValues, so fields are assigned one by one
        // instead of sharing the source object; adData is duplicated through AdTokenResponse.copy.
        cp.code = code;
        cp.data.c00 = data.c00;
        cp.data.c01 = data.c01;
        cp.data.c02 = data.c02;
        cp.data.c03 = data.c03;
        cp.data.c04 = data.c04;
        cp.data.c05 = data.c05;
        cp.data.c06 = data.c06;
        cp.data.c07 = data.c07;
        cp.data.c08 = data.c08;
        cp.data.c09 = data.c09;
        cp.data.c10 = data.c10;
        cp.data.c11 = data.c11;
        cp.data.ds = data.ds;
        cp.data.b01 = data.b01;
        cp.adData = adData.copy();
        return cp;
    }

    public static String dataToString(ConfigValues data) {
        // Concatenates all fourteen settings in declaration order; a null ds appears as the text
        // "null" through string concatenation.
        return StringDecoder.decode(new byte[]{}, "") + data.c00 +
                StringDecoder.decode(new byte[]{}, "") + data.c01 +
                StringDecoder.decode(new byte[]{}, "") + data.c02 +
                StringDecoder.decode(new byte[]{}, "") + data.c03 +
                StringDecoder.decode(new byte[]{}, "") + data.c04 +
                StringDecoder.decode(new byte[]{}, "") + data.c05 +
                StringDecoder.decode(new byte[]{}, "") + data.c06 +
                StringDecoder.decode(new byte[]{}, "") + data.c07 +
                StringDecoder.decode(new byte[]{}, "") + data.c08 +
                StringDecoder.decode(new byte[]{}, "") + data.c09 +
                StringDecoder.decode(new byte[]{}, "") + data.c10 +
                StringDecoder.decode(new byte[]{}, "") + data.c11 +
                StringDecoder.decode(new byte[]{}, "") + data.ds +
                StringDecoder.decode(new byte[]{}, "") + data.b01 + "";
    }

    /**
     * A null argument counts as different rather than throwing.
     */
    public boolean isDataEqual(ConfigValues compare) {
        if (compare != null) {
            return dataToString(data).equals(dataToString(compare));
        }
        return false;
    }

    /**
     * 应用配置
     */
    public static class ConfigValues {
        /**
         * Defaults used until a response fills them in: c04 and c10 start at 1, c07 and c08 at 20
         * and 10, and ds stays null.
         */
        public int c00 = 0;
        public int c01 = 0;
        public int c02 = 0;
        public int c03 = 0;
        public int c04 = 1;
        public int c05 = 0;
        public String c06 = "";
        public int c07 = 20;
        public int c08 = 10;
        public int c09 = 0;
        public int c10 = 1;
        public int c11 = 0;
        public String ds;
        public int b01 = 0;
    }
}
