/*
 * Holds one shared, rotating source list that builds a SplashAd for each source it hands out.
 * Callers get the single instance from getInstance and supply sources through setSources.
 */
package com.jaltalor.ad.policy;

import com.StringDecoder;
import com.jaltalor.ad.icon.Ad;
import com.jaltalor.ad.icon.SplashAd;

public class BannerPool extends RotatingList {
    private static final String TAG = StringDecoder.decode(new byte[]{}, "");
    private static final BannerPool INSTANCE = new BannerPool();

    @Override
    protected Ad createItem(String source) {
        return newAd(source);
    }

    private BannerPool() {
        super(StringDecoder.decode(new byte[]{}, ""));
    }

    @Override
    public void setSources(String[] sources) {
        super.setSources(sources);
    }

    public static BannerPool getInstance() {
        return INSTANCE;
    }

    /**
     * createItem calls this for each source that nextItem hands out, so a subclass can override it
     * to build a different SplashAd.
     */
    protected SplashAd newAd(String url) {
        return new SplashAd(url);
    }
}
