/*
 * Shows an interstitial text ad with no separate ready stage. The constructor attaches the
 * AdOptions to the loader, and load() registers eventListener and calls show() directly.
 * eventListener forwards events to taskListener and reports preload analytics: START on a skip,
 * SUCCESS when shown, and FAILURE from load() when there is no loader. Closing destroys the loader
 * and reports LOADED. A skip with a positive delay schedules release(), which itself posts
 * destroy, so teardown comes after the delay plus one more scheduled step.
 */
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
            LogUtils.d(tag + StringDecoder.decode(new byte[]{}, "") + adToken);
            taskListener.onLoaded(PreloadAdTask.this);
        }

        @Override
        public void onFailed(String adToken) {
            LogUtils.d(tag + StringDecoder.decode(new byte[]{}, "") + adToken);
            taskListener.onFailed(PreloadAdTask.this);
        }

        @Override
        public void onSkipped(String adToken) {
            LogUtils.w(tag + StringDecoder.decode(new byte[]{}, "") + adToken);
            // A skip reports the START stage, not a failure.
            SlsLogReporter.report(AnalyticsEvent.AD_PRELOAD, AnalyticsStage.START);
            // stop the task later when a delay is configured
            if (delayMillis > 0) {
                // For example, with delayMillis 2000, releaseLater runs after two seconds and
                // calls the task's release(), which then posts destroy.
                TaskScheduler.postDelayed(this::releaseLater, delayMillis);
            }
        }

        // Inside this anonymous listener "this" means the listener, so this helper gives the
        // delayed post a way to reach the enclosing task's release().
        private void releaseLater() {
            release();
        }

        @Override
        public void onShown(String adToken) {
            LogUtils.i(tag + StringDecoder.decode(new byte[]{}, "") + adToken);
            SlsLogReporter.report(AnalyticsEvent.AD_PRELOAD, AnalyticsStage.SUCCESS);
            taskListener.onShown(PreloadAdTask.this);
        }

        @Override
        public void onClosed(String adToken) {
            LogUtils.d(tag + StringDecoder.decode(new byte[]{}, "") + adToken);
            adLoader.destroy();
            // LOADED is reported after destroy, so listeners reacting to it find the loader
            // already torn down.
            taskListener.onStatusChanged(PreloadAdTask.this, AdTask.Status.LOADED);
        }

        @Override
        public void onClicked(String adToken) {
            // The log line also records whether the loader was ready at the moment of the click.
            LogUtils.w(tag + StringDecoder.decode(new byte[]{}, "") + adToken + StringDecoder.decode(new byte[]{}, "")
                    + adLoader.isReady());
            // The ad is torn down and the showing flag cleared only while the loader is ready.
            // taskListener is told of the click in either case.
            if (adLoader.isReady()) {
                adLoader.destroy();
                ActivityTracker.setAdShowing(false);
            }
            taskListener.onClicked(PreloadAdTask.this);
        }
    };

    private final InterstitialTextAd adLoader;

    public PreloadAdTask(InterstitialTextAd adLoader, AdOptions options, int delayMillis,
            boolean borrowed) {
        super(AdType.INTERSTITIAL_TEXT, delayMillis, borrowed);
        this.adLoader = adLoader;
        if (adLoader != null) {
            // Options are attached only when a loader exists. A null loader is handled later in
            // load().
            adLoader.attachAd(options);
        }
    }

    public PreloadAdTask(InterstitialTextAd adLoader, AdOptions options) {
        // Defaults: -1 means no delayed release on a skip, and the task is not borrowed.
        this(adLoader, options, -1, false);
    }

    @Override
    public void load() {
        if (adLoader == null) {
            SlsLogReporter.report(AnalyticsEvent.AD_PRELOAD, AnalyticsStage.FAILURE);
            taskListener.onStatusChanged(this, AdTask.Status.NO_AD);
            return;
        }
        adLoader.setListener(eventListener);
        adLoader.show();
    }

    @Override
    public void release() {
        if (adLoader != null) {
            TaskScheduler.post(adLoader::destroy);
        }
    }
}
