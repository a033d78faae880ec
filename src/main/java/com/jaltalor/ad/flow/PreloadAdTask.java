package com.jaltalor.ad.flow;

import com.StringDecoder;
import com.jaltalor.ad.AdType;
import com.jaltalor.ad.icon.Ad;
import com.jaltalor.ad.icon.InterstitialTextAd;
import com.jaltalor.ad.callback.AdOptions;
import com.jaltalor.analysis.AnalyticsEvent;
import com.jaltalor.analysis.AnalyticsStage;
import com.jaltalor.analysis.SlsLogReporter;
import com.jaltalor.app.ActivityTracker;
import com.jaltalor.app.TaskScheduler;
import com.jaltalor.common.LogUtils;

public class PreloadAdTask extends AdTask {

    private final Ad.Listener eventListener = new Ad.Listener() {
        @Override
        public void onLoaded(String adToken) {
            LogUtils.d(taskName + StringDecoder.decode(new byte[]{}, "") + adToken);
            listener.onLoaded(PreloadAdTask.this);
        }

        @Override
        public void onFailed(String adToken) {
            LogUtils.d(taskName + StringDecoder.decode(new byte[]{}, "") + adToken);
            listener.onFailed(PreloadAdTask.this);
        }

        @Override
        public void onTimeout(String adToken) {
            LogUtils.w(taskName + StringDecoder.decode(new byte[]{}, "") + adToken);
            SlsLogReporter.report(AnalyticsEvent.AD_PRELOAD, AnalyticsStage.START);
            // stop the task later when a delay is configured
            if (delayMillis > 0) {
                TaskScheduler.postDelayed(this::reload, delayMillis);
            }
        }

        private void reload() {
            stop();
        }

        @Override
        public void onShown(String adToken) {
            LogUtils.i(taskName + StringDecoder.decode(new byte[]{}, "") + adToken);
            SlsLogReporter.report(AnalyticsEvent.AD_PRELOAD, AnalyticsStage.SUCCESS);
            adLoader.release();
            listener.onStateChanged(PreloadAdTask.this, AdTokenResponse.SHOWN);
        }

        @Override
        public void onClosed(String adToken) {
            LogUtils.d(taskName + StringDecoder.decode(new byte[]{}, "") + adToken);
            adLoader.release();
            listener.onDone(PreloadAdTask.this);
        }

        @Override
        public void onClicked(String adToken) {
            LogUtils.w(taskName + StringDecoder.decode(new byte[]{}, "") + adToken + StringDecoder.decode(new byte[]{}, "")
                    + adLoader.isAdReady());
            SlsLogReporter.report(AnalyticsEvent.AD_PRELOAD, AnalyticsStage.FAILURE);
            if (adLoader.isAdReady()) {
                adLoader.release();
                ActivityTracker.setAdShowing(false);
            }
            listener.onClicked(PreloadAdTask.this);
        }
    };

    private final InterstitialTextAd adLoader;

    public PreloadAdTask(InterstitialTextAd adLoader, AdOptions options, int delayMillis,
            boolean borrowed) {
        super(AdType.INTERSTITIAL_TEXT, delayMillis, borrowed);
        this.adLoader = adLoader;
        if (adLoader != null) {
            adLoader.setOptions(options);
        }
    }

    public PreloadAdTask(InterstitialTextAd adLoader, AdOptions options) {
        this(adLoader, options, -1, false);
    }

    @Override
    public void start() {
        if (adLoader == null) {
            SlsLogReporter.report(AnalyticsEvent.AD_PRELOAD, AnalyticsStage.SUCCESS);
            listener.onStateChanged(this, AdTokenResponse.NO_LOADER);
            return;
        }
        adLoader.setListener(eventListener);
        adLoader.show();
    }

    @Override
    public void stop() {
        if (adLoader != null) {
            TaskScheduler.post(adLoader::release);
        }
    }
}
