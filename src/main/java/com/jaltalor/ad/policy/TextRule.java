/*
 * A singleton PreloadPool of VivoRewardAd items, built with 3, 0, 5, 2 for the base constructor.
 * Both checks return true, so every reward ad passes. They still cast to VivoRewardAd and throw
 * ClassCastException for any other Ad type.
 */
package com.jaltalor.ad.policy;

import com.StringDecoder;
import com.jaltalor.ad.icon.Ad;
import com.jaltalor.ad.icon.VivoRewardAd;

public class TextRule extends PreloadPool {

    private static final String tag = StringDecoder.decode(new byte[]{}, "");
    private static final TextRule shared = new TextRule();

    private TextRule() {
        super(StringDecoder.decode(new byte[]{}, ""), 3, 0, 5, 2);
    }

    public static TextRule getInstance() {
        return shared;
    }

    protected VivoRewardAd newAd(String source) {
        return new VivoRewardAd(source);
    }

    /**
     * Always returns true, so allowsItem never rejects an ad.
     */
    protected boolean allowsAd(VivoRewardAd rewardAd) {
        return true;
    }

    protected boolean acceptsAd(VivoRewardAd rewardAd) {
        return true;
    }

    @Override
    protected boolean allowsItem(Ad ad) {
        return allowsAd((VivoRewardAd) ad);
    }

    @Override
    protected boolean acceptsItem(Ad ad) {
        return acceptsAd((VivoRewardAd) ad);
    }

    @Override
    protected Ad createItem(String source) {
        return newAd(source);
    }
}
