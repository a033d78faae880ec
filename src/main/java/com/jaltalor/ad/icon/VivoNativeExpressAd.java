/*
 * Drives one SDK native express ad. load creates it once, starting from IDLE, on the current
 * activity. The SDK listener keeps the delivered view and marks the ad LOADED. show then posts the
 * view into the AdHolder. Each SDK event is logged, reported to AdStateReporter and forwarded to
 * the base hooks. The first show also sets a flag that stays set, and destroy releases the holder,
 * the view and the SDK ad once.
 */
package com.jaltalor.ad.icon;

import android.view.View;

import com.StringDecoder;
import com.jaltalor.ad.AdType;
import com.jaltalor.ad.callback.AdHolder;
import com.jaltalor.analysis.AdStateReporter;
import com.jaltalor.analysis.AnalysisEvent;
import com.jaltalor.app.ActivityTracker;
import com.jaltalor.app.TaskScheduler;
import com.jaltalor.common.LogUtils;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAd;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAdListener;

public class VivoNativeExpressAd extends Ad {
    private UnifiedVivoNativeExpressAd expressAd;
    private final AdParams adParams;
    private AdHolder adHolder;
    private View adView;
    private boolean flagged;
    private final UnifiedVivoNativeExpressAdListener adListener = new UnifiedVivoNativeExpressAdListener() {
        @Override
        public void onAdReady(View view) {
            LogUtils.d(StringDecoder.decode(new byte[]{}, "") + adId);
            AdStateReporter.report(adId, AnalysisEvent.READY);
            // The SDK's view is kept so that showAdView can add it to the holder later.
            adView = view;
            state = AdState.LOADED;
            loader.onLoaded(adId);
        }

        @Override
        public void onAdFailed(VivoAdError vivoAdError) {
            LogUtils.e(StringDecoder.decode(new byte[]{}, "") + adId + StringDecoder.decode(new byte[]{}, "") + state + StringDecoder.decode(new byte[]{}, "") + vivoAdError);
            AdStateReporter.reportWithExtra(adId, AnalysisEvent.FAILED, String.valueOf(vivoAdError));
            // Failures are routed by state: while LOADING they fail the load through the Callback,
            // and while RENDERING they fail the show through the Listener; in any other state they
            // are only logged and reported.
            if (state == AdState.LOADING) {
                state = AdState.LOAD_FAILED;
                loader.onLoadFailed(adId);
            }
            if (state == AdState.RENDERING) {
                state = AdState.RENDER_FAILED;
                notifyShowFailed();
            }
        }

        @Override
        public void onAdShow() {
            LogUtils.d(StringDecoder.decode(new byte[]{}, "") + adId);
            AdStateReporter.report(adId, AnalysisEvent.SHOW);
            state = AdState.SHOWN;
            // The flag is set here and never cleared, even by destroy, so isFlagged stays true
            // once the ad has shown.
            flagged = true;
            // adHolder is used with no null check, so a holder must be set before the show;
            // BaseAdLoader sets one when it is given a non-null holder.
            adHolder.onAdShown(adView);
            displayer.onShown(adId);
        }

        @Override
        public void onAdClick() {
            LogUtils.d(StringDecoder.decode(new byte[]{}, "") + adId);
            AdStateReporter.report(adId, AnalysisEvent.CLICK);
            displayer.onClicked(adId);
        }

        @Override
        public void onAdClose() {
            LogUtils.d(StringDecoder.decode(new byte[]{}, "") + adId);
            AdStateReporter.report(adId, AnalysisEvent.CLOSE);
            close();
        }
    };

    public VivoNativeExpressAd(String adId) {
        super(adId);
        adParams = new AdParams.Builder(adId).build();
    }

    @Override
    public AdType getAdType() {
        // The express ad reports NATIVE_EXPRESS, while BannerAd reports NATIVE.
        return AdType.NATIVE_EXPRESS;
    }

    // Express ads come drawn by the SDK from its template.
    public boolean isTemplate() {
        return true;
    }

    // Already shown once.
    public boolean isFlagged() {
        return flagged;
    }

    public void setAdHolder(AdHolder adHolder) {
        // null is ignored, so an existing holder is kept; only destroy clears it.
        if (adHolder != null) {
            this.adHolder = adHolder;
        }
    }

    @Override
    public void load() {
        LogUtils.d(StringDecoder.decode(new byte[]{}, "") + adId);
        // Runs only from IDLE, so a second load does nothing and a failed instance can't load
        // again.
        if (state == AdState.IDLE) {
            loader.onLoadStart(adId);
            state = AdState.LOADING;
            // The SDK ad is bound to the activity that is current at load time.
            expressAd = new UnifiedVivoNativeExpressAd(ActivityTracker.getCurrentActivity(), adParams, adListener);
            expressAd.loadAd();
            loader.onLoadRequested(adId);
        }
    }

    @Override
    public void show() {
        LogUtils.d(StringDecoder.decode(new byte[]{}, "") + state + StringDecoder.decode(new byte[]{}, "") + adId);
        // Only a LOADED ad is shown. RENDERING is set at once, so a repeated show before the
        // posted task runs is ignored.
        if (state == AdState.LOADED) {
            displayer.onShowStart(adId);
            state = AdState.RENDERING;
            TaskScheduler.post(this::showAdView);
            displayer.onShowRequested(adId);
        }
    }

    private void showAdView() {
        // Without a holder the view is never added and the state stays RENDERING.
        if (adHolder != null) {
            adHolder.addView(adView);
        }
    }

    @Override
    public void destroy() {
        LogUtils.d(StringDecoder.decode(new byte[]{}, "") + adId);
        // The DESTROYED guard makes repeat calls do nothing. The holder's release takes the view
        // out of its parent before the references are dropped.
        if (state != AdState.DESTROYED) {
            state = AdState.DESTROYED;
            if (adHolder != null) {
                adHolder.release();
                adHolder = null;
            }
            adView = null;
            if (expressAd != null) {
                expressAd.destroy();
                expressAd = null;
            }
        }
    }
}
