// Stand-in for the vivo ad SDK (not served): a native express ad, a box with "X" that the app shows.
package com.vivo.mobilead.unified.nativead;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.PlaceholderAd;
import com.vivo.mobilead.unified.base.VivoAdError;

public class UnifiedVivoNativeExpressAd extends PlaceholderAd {
    private final UnifiedVivoNativeExpressAdListener listener;

    public UnifiedVivoNativeExpressAd(Activity activity, AdParams params, UnifiedVivoNativeExpressAdListener listener) {
        super(activity, params);
        this.listener = listener;
    }

    @Override
    protected void onReady() {
        listener.onAdReady(makeView(context(), "Native AD", Color.rgb(120, 80, 200), true, false, new FrameLayout.LayoutParams(MATCH, 400, Gravity.CENTER)));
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
