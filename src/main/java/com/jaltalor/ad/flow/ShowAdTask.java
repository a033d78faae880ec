/*
 * Runs a native express ad through the same two-stage flow, using the loader field inherited from
 * BaseAdLoader, which also receives the AdHolder. load() sets startListener and starts loading; on
 * ready, eventListener is attached and show() is called. Events go to taskListener along with
 * AD_SHOW analytics: START on a skip, SUCCESS when shown, and FAILURE when there is no loader.
 * Closing destroys the loader and reports LOADED.
 */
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

    /**
     * Decides only whether the ad can be shown. Display events are handled by eventListener.
     */
    private final Ad.Callback startListener = new Ad.Callback() {

        @Override
        public void onReady(String adToken) {
            // The listener must be attached before show() so that display events reach this task.
            loader.setListener(eventListener);
            loader.show();
        }

        @Override
        public void onFailed(String error) {
            // A load failure is reported as a FAILED status change, not through
            // taskListener.onFailed.
            taskListener.onStatusChanged(ShowAdTask.this, AdTask.Status.FAILED);
        }
    };

    private final Ad.Listener eventListener = new Ad.Listener() {
        @Override
        public void onLoaded(String adToken) {
            LogUtils.d(tag + StringDecoder.decode(new byte[]{}, "") + adToken);
            taskListener.onLoaded(ShowAdTask.this);
        }

        @Override
        public void onFailed(String adToken) {
            LogUtils.d(tag + StringDecoder.decode(new byte[]{}, "") + adToken);
            taskListener.onFailed(ShowAdTask.this);
        }

        @Override
        public void onSkipped(String adToken) {
            LogUtils.d(tag + StringDecoder.decode(new byte[]{}, "") + adToken);
            // Here a skip only records analytics: no status change is reported and nothing is
            // destroyed.
            SlsLogReporter.report(AnalyticsEvent.AD_SHOW, AnalyticsStage.START);
        }

        @Override
        public void onShown(String adToken) {
            LogUtils.i(tag + StringDecoder.decode(new byte[]{}, "") + adToken);
            SlsLogReporter.report(AnalyticsEvent.AD_SHOW, AnalyticsStage.SUCCESS);
            taskListener.onShown(ShowAdTask.this);
        }

        @Override
        public void onClosed(String adToken) {
            LogUtils.d(tag + StringDecoder.decode(new byte[]{}, "") + adToken);
            // The loader is freed before LOADED is reported.
            loader.destroy();
            taskListener.onStatusChanged(ShowAdTask.this, AdTask.Status.LOADED);
        }

        @Override
        public void onClicked(String adToken) {
            LogUtils.e(tag + StringDecoder.decode(new byte[]{}, "") + adToken);
            // The showing flag is set only when the loader is still showing at the moment of the
            // click.
            if (loader.isShowing()) {
                ActivityTracker.setAdShowing(true);
            }
            taskListener.onClicked(ShowAdTask.this);
        }
    };

    public ShowAdTask(VivoNativeExpressAd adLoader, AdHolder adHolder, int delayMillis,
            boolean borrowed) {
        super(AdType.NATIVE_EXPRESS, adLoader, adHolder, delayMillis, borrowed);
    }

    public ShowAdTask(VivoNativeExpressAd adLoader, AdHolder adHolder, boolean borrowed) {
        // -1 is passed as the delay when the caller gives none.
        this(adLoader, adHolder, -1, borrowed);
    }

    public ShowAdTask(VivoNativeExpressAd adLoader, AdHolder adHolder) {
        this(adLoader, adHolder, false);
    }

    @Override
    public void load() {
        // With no loader, FAILURE is reported and the task ends as NO_AD without touching
        // startListener.
        if (loader == null) {
            SlsLogReporter.report(AnalyticsEvent.AD_SHOW, AnalyticsStage.FAILURE);
            taskListener.onStatusChanged(ShowAdTask.this, AdTask.Status.NO_AD);
            return;
        }
        loader.setCallback(startListener);
        loader.load();
    }
}
