// Stand-in for the vivo ad SDK (not served): a banner ad, a strip with "X" that the app shows.
package com.vivo.mobilead.unified.banner;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.PlaceholderAd;
import com.vivo.mobilead.unified.base.VivoAdError;

public class UnifiedVivoBannerAd extends PlaceholderAd {
    private final UnifiedVivoBannerAdListener listener;

    public UnifiedVivoBannerAd(Activity activity, AdParams params, UnifiedVivoBannerAdListener listener) {
        super(activity, params);
        this.listener = listener;
    }

    @Override
    protected void onReady() {
        // A local 150-pixel placeholder strip, with no fetch, where the SDK loads a real banner
        // over the network.
        listener.onAdReady(makeView(context(), "Banner AD", Color.rgb(200, 40, 40), true, false, new FrameLayout.LayoutParams(MATCH, 150, Gravity.BOTTOM)));
    }

    @Override
    protected void onFailed(VivoAdError error) {
        listener.onAdFailed(error);
    }

    @Override
    protected void onShow() {
        listener.onAdShow();
    }

    @Override
    protected void onClick() {
        listener.onAdClick();
    }

    @Override
    protected void onClose() {
        listener.onAdClose();
    }
}
