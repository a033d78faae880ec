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

    protected InterstitialTextAd createCondition(String source) {
        return new InterstitialTextAd(source);
    }

    protected boolean allowsOpenCondition(InterstitialTextAd ad) {
        return true;
    }

    protected boolean acceptsOpenCondition(InterstitialTextAd ad) {
        return true;
    }

    @Override
    protected boolean allowsItem(Ad ad) {
        return allowsOpenCondition((InterstitialTextAd) ad);
    }

    @Override
    protected boolean acceptsItem(Ad ad) {
        return acceptsOpenCondition((InterstitialTextAd) ad);
    }

    @Override
    protected Ad createItem(String source) {
        return createCondition(source);
    }
}
