/*
 * Holds one shared, rotating source list that builds a BannerAd for each source it hands out.
 * Callers get the single instance from getInstance and supply sources through setSources.
 */
package com.jaltalor.ad.policy;

import com.StringDecoder;
import com.jaltalor.ad.icon.Ad;
import com.jaltalor.ad.icon.BannerAd;

public class SplashPool extends RotatingList {
    private static final String TAG = StringDecoder.decode(new byte[]{}, "");
    private static final SplashPool INSTANCE = new SplashPool();

    @Override
    protected Ad createItem(String source) {
        return newAd(source);
    }

    private SplashPool() {
        super(StringDecoder.decode(new byte[]{}, ""));
    }

    @Override
    public void setSources(String[] sources) {
        super.setSources(sources);
    }

    public static SplashPool getInstance() {
        return INSTANCE;
    }

    /**
     * createItem calls this for each source that nextItem hands out, so a subclass can override it
     * to build a different BannerAd.
     */
    protected BannerAd newAd(String url) {
        return new BannerAd(url);
    }
}
