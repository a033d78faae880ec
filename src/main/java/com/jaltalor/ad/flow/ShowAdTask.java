package com.jaltalor.ad.flow;

import com.StringDecoder;
import com.jaltalor.ad.AdType;
import com.jaltalor.ad.icon.Ad;
import com.jaltalor.ad.icon.VivoNativeExpressAd;
import com.jaltalor.ad.callback.AdHolder;
import com.jaltalor.analysis.AnalyticsEvent;
import com.jaltalor.analysis.AnalyticsStage;
import com.jaltalor.analysis.SlsLogReporter;
import com.jaltalor.app.ActivityTracker;
import com.jaltalor.common.LogUtils;

public class ShowAdTask extends BaseAdLoader {

    private final Ad.Callback startListener = new Ad.Callback() {

        @Override
        public void onReady(String adToken) {
            loader.setListener(eventListener);
            loader.showAd();
        }

        @Override
        public void onError(String error) {
            listener.onStateChanged(ShowAdTask.this, AdTokenResponse.FAILED);
        }
    };

    private final Ad.Listener eventListener = new Ad.Listener() {
        @Override
        public void onLoaded(String adToken) {
            LogUtils.d(taskName + StringDecoder.decode(new byte[]{}, "") + adToken);
            listener.onLoaded(ShowAdTask.this);
        }

        @Override
        public void onFailed(String adToken) {
            LogUtils.d(taskName + StringDecoder.decode(new byte[]{}, "") + adToken);
            listener.onFailed(ShowAdTask.this);
        }

        @Override
        public void onTimeout(String adToken) {
            LogUtils.d(taskName + StringDecoder.decode(new byte[]{}, "") + adToken);
            SlsLogReporter.report(AnalyticsEvent.AD_SHOW, AnalyticsStage.START);
        }

        @Override
        public void onShown(String adToken) {
            LogUtils.i(taskName + StringDecoder.decode(new byte[]{}, "") + adToken);
            SlsLogReporter.report(AnalyticsEvent.AD_SHOW, AnalyticsStage.SUCCESS);
            loader.destroy();
            listener.onStateChanged(ShowAdTask.this, AdTokenResponse.SHOWN);
        }

        @Override
        public void onClosed(String adToken) {
            LogUtils.d(taskName + StringDecoder.decode(new byte[]{}, "") + adToken);
            loader.destroy();
            listener.onDone(ShowAdTask.this);
        }

        @Override
        public void onClicked(String adToken) {
            LogUtils.e(taskName + StringDecoder.decode(new byte[]{}, "") + adToken);
            SlsLogReporter.report(AnalyticsEvent.AD_SHOW, AnalyticsStage.FAILURE);
            stop();
            if (loader.isShowing()) {
                ActivityTracker.setAdShowing(true);
            }
            listener.onDone(ShowAdTask.this);
        }
    };

    public ShowAdTask(VivoNativeExpressAd adLoader, AdHolder adHolder, int delayMillis,
            boolean borrowed) {
        super(AdType.NATIVE_EXPRESS, adLoader, adHolder, delayMillis, borrowed);
    }

    public ShowAdTask(VivoNativeExpressAd adLoader, AdHolder adHolder, boolean borrowed) {
        this(adLoader, adHolder, -1, borrowed);
    }

    public ShowAdTask(VivoNativeExpressAd adLoader, AdHolder adHolder) {
        this(adLoader, adHolder, false);
    }

    @Override
    public void start() {
        if (loader == null) {
            SlsLogReporter.report(AnalyticsEvent.AD_SHOW, AnalyticsStage.SUCCESS);
            listener.onStateChanged(ShowAdTask.this, AdTokenResponse.NO_LOADER);
            return;
        }
        loader.setCallback(startListener);
        loader.load();
    }
}
