/*
 * A singleton PreloadPool that creates InterstitialTextAd items and passes 5, 0, 7, 0 to the base
 * constructor. Both item checks return true, so no ad is rejected. They still cast each Ad to
 * InterstitialTextAd, so the pool should hold only items made by createItem.
 */
package com.jaltalor.ad.policy;

import com.StringDecoder;
import com.jaltalor.ad.icon.Ad;
import com.jaltalor.ad.icon.InterstitialTextAd;

public class OpenRule extends PreloadPool {
    private static final String tag = StringDecoder.decode(new byte[]{}, "");
    private static final OpenRule shared = new OpenRule();

    private OpenRule() {
        super(StringDecoder.decode(new byte[]{}, ""), 5, 0, 7, 0);
    }

    public static OpenRule getInstance() {
        return shared;
    }

    protected InterstitialTextAd newAd(String source) {
        return new InterstitialTextAd(source);
    }

    protected boolean allowsAd(InterstitialTextAd ad) {
        return true;
    }

    protected boolean acceptsAd(InterstitialTextAd ad) {
        return true;
    }

    @Override
    protected boolean allowsItem(Ad ad) {
        // The cast throws ClassCastException if an Ad of another type reaches this check.
        return allowsAd((InterstitialTextAd) ad);
    }

    @Override
    protected boolean acceptsItem(Ad ad) {
        return acceptsAd((InterstitialTextAd) ad);
    }

    @Override
    protected Ad createItem(String source) {
        return newAd(source);
    }
}
