/*
 * Drives one SDK interstitial ad. load builds and loads it once, starting from IDLE. show moves a
 * LOADED ad to SHOWING and posts a call that shows it full screen on the current activity. SDK
 * events are logged, reported to AdStateReporter and forwarded to the base Loader and Displayer
 * hooks and to close.
 */
package com.jaltalor.ad.icon;

import com.StringDecoder;
import com.jaltalor.ad.AdType;
import com.jaltalor.ad.callback.AdOptions;
import com.jaltalor.analysis.AdStateReporter;
import com.jaltalor.analysis.AnalysisEvent;
import com.jaltalor.app.ActivityTracker;
import com.jaltalor.app.TaskScheduler;
import com.jaltalor.common.LogUtils;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAd;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdListener;

public class InterstitialTextAd extends Ad {
    private UnifiedVivoInterstitialAd interstitialAd;
    private final AdParams adParams;
    private AdOptions options;
    private final UnifiedVivoInterstitialAdListener adListener = new UnifiedVivoInterstitialAdListener() {
        @Override
        public void onAdReady() {
            LogUtils.d(StringDecoder.decode(new byte[]{}, "") + adId);
            AdStateReporter.report(adId, AnalysisEvent.READY);
            // LOADED is the state that show requires, so it is set before the load Callback hears
            // of it.
            state = AdState.LOADED;
            loader.onLoaded(adId);
        }

        @Override
        public void onAdFailed(VivoAdError vivoAdError) {
            LogUtils.e(StringDecoder.decode(new byte[]{}, "") + adId + StringDecoder.decode(new byte[]{}, "") + state + StringDecoder.decode(new byte[]{}, "") + vivoAdError);
            AdStateReporter.reportWithExtra(adId, AnalysisEvent.FAILED, String.valueOf(vivoAdError));
            // Failures are split by state: while LOADING they fail the load, and while SHOWING
            // they fail the show; in any other state they are only logged and reported.
            if (state == AdState.LOADING) {
                state = AdState.LOAD_FAILED;
                loader.onLoadFailed(adId);
            }
            if (state == AdState.SHOWING) {
                state = AdState.SHOW_FAILED;
                notifyShowFailed();
            }
        }

        @Override
        public void onAdShow() {
            LogUtils.d(StringDecoder.decode(new byte[]{}, "") + adId);
            AdStateReporter.report(adId, AnalysisEvent.SHOW);
            // Moves SHOWING to SHOWN; isShowing stays true for both states.
            state = AdState.SHOWN;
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
            // close only forwards to the Listener; it leaves state at SHOWN and does not destroy
            // the SDK ad.
            close();
        }
    };

    public InterstitialTextAd(String adId) {
        super(adId);
        adParams = new AdParams.Builder(adId).build();
    }

    @Override
    public AdType getAdType() {
        return AdType.INTERSTITIAL_TEXT;
    }

    public void attachAd(AdOptions options) {
        this.options = options;
    }

    @Override
    public void load() {
        LogUtils.d(StringDecoder.decode(new byte[]{}, "") + adId);
        // Runs only from IDLE, so a failed or destroyed instance never loads again.
        if (state == AdState.IDLE) {
            loader.onLoadStart(adId);
            state = AdState.LOADING;
            // No activity is given when the ad is built; the current activity is passed later to
            // showAd.
            interstitialAd = new UnifiedVivoInterstitialAd(adParams, adListener);
            interstitialAd.loadAd();
            loader.onLoadRequested(adId);
        }
    }

    @Override
    public void show() {
        LogUtils.d(StringDecoder.decode(new byte[]{}, "") + state + StringDecoder.decode(new byte[]{}, "") + adId);
        // Only a LOADED ad is shown. Switching to SHOWING at once makes a repeated show call
        // before the posted task runs do nothing.
        if (state == AdState.LOADED) {
            displayer.onShowStart(adId);
            state = AdState.SHOWING;
            TaskScheduler.post(this::showFullScreen);
            displayer.onShowRequested(adId);
        }
    }

    private void showFullScreen() {
        // If destroy ran before the posted task, the reference is null and the show is skipped.
        if (interstitialAd != null) {
            interstitialAd.showAd(ActivityTracker.getCurrentActivity());
        }
    }

    @Override
    public void destroy() {
        LogUtils.d(StringDecoder.decode(new byte[]{}, "") + adId);
        // The DESTROYED guard makes repeat calls do nothing; the SDK ad is destroyed at most once.
        if (state != AdState.DESTROYED) {
            state = AdState.DESTROYED;
            if (interstitialAd != null) {
                interstitialAd.destroy();
                interstitialAd = null;
            }
        }
    }
}
