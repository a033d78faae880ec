// Stand-in for the vivo ad SDK (not served): a reward video ad, full screen with "X" and "Skip" over the activity it is
// shown on; the video plays to its end (the reward) PLAY_MILLIS after it shows, and then "Skip" goes.
package com.vivo.mobilead.unified.reward;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.PlaceholderAd;
import com.vivo.mobilead.unified.base.VivoAdError;

public class UnifiedVivoRewardVideoAd extends PlaceholderAd {
    private final UnifiedVivoRewardVideoAdListener listener;

    public UnifiedVivoRewardVideoAd(AdParams params, UnifiedVivoRewardVideoAdListener listener) {
        super(null, params);
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        showOn(activity, "Reward AD", Color.rgb(180, 0, 120), true, new ViewGroup.LayoutParams(MATCH, MATCH));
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
        later(() -> {
            view.findViewById(SKIP_ID).setVisibility(View.GONE);
            listener.onRewardVerify();
        });
    }

    @Override
    protected void onClick() {
        listener.onAdClick();
    }

    @Override
    protected void onClose() {
        listener.onAdClose();
    }

    @Override
    protected void onSkip() {
        listener.onAdSkip();
    }
}
