/*
 * A singleton PreloadPool of VivoNativeExpressAd items that passes 5, 1, 3, 0 to the base
 * constructor. allowsItem rejects flagged ads. acceptsItem takes only ads that are both loaded and
 * ready. Each check casts the Ad first, so only items from createItem may be passed.
 */
package com.jaltalor.ad.policy;

import com.StringDecoder;
import com.jaltalor.ad.icon.Ad;
import com.jaltalor.ad.icon.VivoNativeExpressAd;

public class StrictRule extends PreloadPool {
    private static final String tag = StringDecoder.decode(new byte[]{}, "");
    private static final StrictRule shared = new StrictRule();

    private StrictRule() {
        super(StringDecoder.decode(new byte[]{}, ""), 5, 1, 3, 0);
    }

    public static StrictRule getInstance() {
        return shared;
    }

    protected boolean acceptsReady(VivoNativeExpressAd ad) {
        // Because && short-circuits, isReady is not called when isLoaded is false.
        return ad.isLoaded() && ad.isReady();
    }

    protected VivoNativeExpressAd newAd(String source) {
        return new VivoNativeExpressAd(source);
    }

    protected boolean allowsUnflagged(VivoNativeExpressAd ad) {
        return !ad.isFlagged();
    }

    @Override
    protected boolean allowsItem(Ad ad) {
        // The cast throws ClassCastException for an Ad of any other type.
        return allowsUnflagged((VivoNativeExpressAd) ad);
    }

    @Override
    protected boolean acceptsItem(Ad ad) {
        return acceptsReady((VivoNativeExpressAd) ad);
    }

    @Override
    protected Ad createItem(String source) {
        return newAd(source);
    }
}
