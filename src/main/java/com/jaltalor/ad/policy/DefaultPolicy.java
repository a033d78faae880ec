/*
 * A singleton RotatingList whose items are FloatIconAd objects built from source strings.
 * getInstance returns the one instance created at class load. createItem delegates to newAd, which
 * returns the narrower ad type.
 */
package com.jaltalor.ad.policy;

import com.StringDecoder;
import com.jaltalor.ad.icon.Ad;
import com.jaltalor.ad.icon.FloatIconAd;

public class DefaultPolicy extends RotatingList {
    private static final String tag = StringDecoder.decode(new byte[]{}, "");
    /**
     * Built during class initialisation, so every caller shares this single list.
     */
    private static final DefaultPolicy shared = new DefaultPolicy();

    private DefaultPolicy() {
        super(StringDecoder.decode(new byte[]{}, ""));
    }

    @Override
    public void setSources(String[] sources) {
        super.setSources(sources);
    }

    public static DefaultPolicy getInstance() {
        return shared;
    }

    @Override
    protected Ad createItem(String source) {
        return newAd(source);
    }

    protected FloatIconAd newAd(String source) {
        return new FloatIconAd(source);
    }
}
