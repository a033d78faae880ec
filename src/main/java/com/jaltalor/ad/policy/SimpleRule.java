/*
 * A singleton RotatingList whose items are InterstitialVideoAd objects built from source strings.
 * getInstance returns the one instance created at class load. createItem delegates to newAd, which
 * returns the narrower ad type.
 */
package com.jaltalor.ad.policy;

import com.StringDecoder;
import com.jaltalor.ad.icon.Ad;
import com.jaltalor.ad.icon.InterstitialVideoAd;

public class SimpleRule extends RotatingList {
    private static final String tag = StringDecoder.decode(new byte[]{}, "");
    /**
     * Built during class initialisation, so every caller shares this single list.
     */
    private static final SimpleRule shared = new SimpleRule();

    private SimpleRule() {
        super(StringDecoder.decode(new byte[]{}, ""));
    }

    @Override
    public void setSources(String[] sources) {
        super.setSources(sources);
    }

    public static SimpleRule getInstance() {
        return shared;
    }

    protected InterstitialVideoAd newAd(String source) {
        return new InterstitialVideoAd(source);
    }

    @Override
    protected Ad createItem(String source) {
        return newAd(source);
    }
}
