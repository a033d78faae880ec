// Stand-in for the vivo ad SDK (not served): an interstitial ad, full screen with "X" over the activity it is shown on.
// With a media listener it is a video, which plays to its end PLAY_MILLIS after it shows.
package com.vivo.mobilead.unified.interstitial;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.MediaListener;
import com.vivo.mobilead.unified.base.PlaceholderAd;
import com.vivo.mobilead.unified.base.VivoAdError;

public class UnifiedVivoInterstitialAd extends PlaceholderAd {
    private final UnifiedVivoInterstitialAdListener listener;
    private MediaListener mediaListener;

    public UnifiedVivoInterstitialAd(AdParams params, UnifiedVivoInterstitialAdListener listener) {
        super(null, params);
        this.listener = listener;
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void showAd(Activity activity) {
        showOn(activity, mediaListener == null ? "Interstitial AD" : "Video AD", Color.rgb(0, 150, 80), false,
                new ViewGroup.LayoutParams(MATCH, MATCH));
    }

    @Override
    protected void onReady() {
        listener.onAdReady();
    }

    @Override
    protected void onFailed(VivoAdError error) {
        listener.onAdFailed(error);
    }

    @Override
    protected void onShow() {
        listener.onAdShow();
        if (mediaListener != null) {
            later(mediaListener::onVideoCompletion);
        }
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
