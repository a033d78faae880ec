// Stand-in for the vivo ad SDK (not served): a splash ad, a full-size view with "Skip" that the app shows; its time is over PLAY_MILLIS after it shows.
package com.vivo.mobilead.unified.splash;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.PlaceholderAd;
import com.vivo.mobilead.unified.base.VivoAdError;

public class UnifiedVivoSplashAd extends PlaceholderAd {
    private final UnifiedVivoSplashAdListener listener;

    public UnifiedVivoSplashAd(Activity activity, UnifiedVivoSplashAdListener listener, AdParams params) {
        super(activity, params);
        this.listener = listener;
    }

    @Override
    protected void onReady() {
        listener.onAdReady(makeView(context(), "Splash AD", Color.rgb(0, 120, 215), false, true,
                new ViewGroup.LayoutParams(MATCH, MATCH)));
    }

    @Override
    protected void onFailed(VivoAdError error) {
        listener.onAdFailed(error);
    }

    @Override
    protected void onShow() {
        listener.onAdShow();
        later(() -> end(listener::onAdTimeOver));
    }

    @Override
    protected void onClick() {
        listener.onAdClick();
    }

    @Override
    protected void onSkip() {
        listener.onAdSkip();
    }
}
