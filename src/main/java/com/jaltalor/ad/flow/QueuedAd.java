/*
 * Runs an interstitial text ad as an AdTask and records show analytics. The constructor attaches
 * AdOptions, load() registers requestListener and starts the request, and onReady attaches
 * listener and calls show(). listener reports AD_SHOW success on display and completion on close
 * or finish, and passes load outcomes and end-of-display states on to taskListener. It also
 * destroys the loader on close, on skip, and on completion if the ad still reports ready. A
 * positive delayMillis releases the task a set time after showing, and release() destroys the
 * loader immediately rather than posting it.
 */
package com.jaltalor.ad.flow;

import com.StringDecoder;
import com.jaltalor.ad.AdType;
import com.jaltalor.ad.callback.AdOptions;
import com.jaltalor.ad.icon.Ad;
import com.jaltalor.ad.icon.InterstitialTextAd;
import com.jaltalor.analysis.AnalyticsEvent;
import com.jaltalor.analysis.AnalyticsStage;
import com.jaltalor.analysis.SlsLogReporter;
import com.jaltalor.app.ActivityTracker;
import com.jaltalor.app.TaskScheduler;
import com.jaltalor.common.LogUtils;

public class QueuedAd extends AdTask {

    private final InterstitialTextAd loader;

    private final Ad.Listener listener = new Ad.Listener() {
        @Override
        public void onLoaded(String id) {
            LogUtils.d(tag + StringDecoder.decode(new byte[]{}, "") + id);
            taskListener.onLoaded(QueuedAd.this);
        }

        @Override
        public void onFailed(String id) {
            LogUtils.d(tag + StringDecoder.decode(new byte[]{}, "") + id);
            taskListener.onFailed(QueuedAd.this);
        }

        @Override
        public void onShown(String id) {
            LogUtils.v(tag + StringDecoder.decode(new byte[]{}, "") + id);
            SlsLogReporter.report(AnalyticsEvent.AD_SHOW, AnalyticsStage.SUCCESS);
            if (delayMillis > 0) {
                // For example, a delayMillis of 4000 releases the task four seconds after display.
                // The method reference goes through releaseLater because this, inside the
                // anonymous class, is the listener, and the listener has no release().
                TaskScheduler.postDelayed(this::releaseLater, delayMillis);
            }
        }

        // Forwards to the enclosing QueuedAd's release(), so the scheduled call reaches the task
        // rather than the listener.
        private void releaseLater() {
            release();
        }

        @Override
        public void onClosed(String id) {
            LogUtils.w(tag + StringDecoder.decode(new byte[]{}, "") + id);
            SlsLogReporter.report(AnalyticsEvent.AD_SHOW, AnalyticsStage.COMPLETE);
            // The loader is destroyed before LOADED is reported, so the follow-up step starts with
            // no live ad.
            loader.destroy();
            taskListener.onStatusChanged(QueuedAd.this, AdTask.Status.LOADED);
        }

        @Override
        public void onSkipped(String id) {
            LogUtils.d(tag + StringDecoder.decode(new byte[]{}, "") + id);
            loader.destroy();
            // A skip reports onShown, not a status, and sends no analytics event.
            taskListener.onShown(QueuedAd.this);
        }

        @Override
        public void onCompleted(String id) {
            LogUtils.v(tag + StringDecoder.decode(new byte[]{}, "") + id);
            SlsLogReporter.report(AnalyticsEvent.AD_SHOW, AnalyticsStage.COMPLETE);
            taskListener.onCompleted(QueuedAd.this);
            // An ad that still reports ready is destroyed here and the ad-showing flag is cleared;
            // otherwise both are left as they are.
            if (loader.isReady()) {
                loader.destroy();
                ActivityTracker.setAdShowing(false);
            }
        }
    };

    private final Ad.Callback requestListener = new Ad.Callback() {
        @Override public void onReady(String id) {
            loader.setListener(listener);
            loader.show();
        }
        // A failed request ends as FAILED before listener is ever attached.
        @Override public void onFailed(String id) {
            taskListener.onStatusChanged(QueuedAd.this, AdTask.Status.FAILED);
        }
    };

    public QueuedAd(InterstitialTextAd loader,
                    AdOptions params,
                    int delayMillis,
                    boolean repeat) {
        super(AdType.QUEUED, delayMillis, repeat);
        this.loader = loader;
        if (this.loader != null) {
            // Options are attached only to a non-null loader; load() turns a null loader into
            // NO_AD.
            this.loader.attachAd(params);
        }
    }

    public QueuedAd(InterstitialTextAd loader, AdOptions params) {
        this(loader, params, -1, false);
    }

    @Override
    public void load() {
        if (loader == null) {
            taskListener.onStatusChanged(this, AdTask.Status.NO_AD);
            return;
        }
        loader.setCallback(requestListener);
        loader.load();
    }

    @Override
    public void release() {
        if (loader != null) {
            // Destroys at once in the caller's frame rather than posting the call through
            // TaskScheduler.
            loader.destroy();
        }
    }

}
