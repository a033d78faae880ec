/*
 * Runs an interstitial video ad as an AdTask. The constructor attaches the video params, load()
 * registers requestListener and requests the ad, and onReady attaches loadListener and shows it.
 * loadListener passes load success and failure on to taskListener. It destroys the ad on close
 * (reporting LOADED) or on skip (reporting onShown), and on completion it reports onCompleted
 * without destroying. onShown schedules nothing, so delayMillis sets no limit on display time in
 * this class.
 */
package com.jaltalor.ad.flow;

import com.StringDecoder;
import com.jaltalor.ad.AdType;
import com.jaltalor.ad.callback.VideoAdParams;
import com.jaltalor.ad.icon.Ad;
import com.jaltalor.ad.icon.InterstitialVideoAd;
import com.jaltalor.app.ActivityTracker;
import com.jaltalor.app.TaskScheduler;
import com.jaltalor.common.LogUtils;

public class FallbackAd extends AdTask {

    private final InterstitialVideoAd loader;

    /**
     * Attached only in onReady, so besides load results it also receives every display callback.
     */
    private final Ad.Listener loadListener = new Ad.Listener() {
        @Override
        public void onLoaded(String id) {
            LogUtils.d(tag + StringDecoder.decode(new byte[]{}, "") + id);
            taskListener.onLoaded(FallbackAd.this);
        }

        @Override
        public void onFailed(String id) {
            LogUtils.d(tag + StringDecoder.decode(new byte[]{}, "") + id);
            taskListener.onFailed(FallbackAd.this);
        }

        @Override
        public void onShown(String id) {
            LogUtils.v(tag + StringDecoder.decode(new byte[]{}, "") + id);
        }

        @Override
        public void onClosed(String id) {
            LogUtils.w(tag + StringDecoder.decode(new byte[]{}, "") + id);
            // The ad is destroyed before LOADED goes out, so the next step finds it already torn
            // down.
            loader.destroy();
            taskListener.onStatusChanged(FallbackAd.this, AdTask.Status.LOADED);
        }

        @Override
        public void onSkipped(String id) {
            LogUtils.d(tag + StringDecoder.decode(new byte[]{}, "") + id);
            loader.destroy();
            // A skip is reported as onShown rather than as a status change.
            taskListener.onShown(FallbackAd.this);
        }

        @Override
        public void onCompleted(String id) {
            LogUtils.v(tag + StringDecoder.decode(new byte[]{}, "") + id);
            taskListener.onCompleted(FallbackAd.this);
            // Clears the ad-showing flag only if the loader still reports ready; the ad itself is
            // left for release() to destroy.
            if (loader.isReady()) {
                ActivityTracker.setAdShowing(false);
            }
        }
    };

    private final Ad.Callback requestListener = new Ad.Callback() {
        @Override public void onReady(String id) {
            loader.setListener(loadListener);
            loader.show();
        }
        // A failed request ends the task as FAILED, and loadListener is never attached in that
        // case.
        @Override public void onFailed(String id) {
            taskListener.onStatusChanged(FallbackAd.this, AdTask.Status.FAILED);
        }
    };

    public FallbackAd(InterstitialVideoAd loader, VideoAdParams params, int delayMillis, boolean repeat) {
        super(AdType.FALLBACK, delayMillis, repeat);
        // params is attached only when a loader exists; a null loader reaches load() and becomes
        // NO_AD.
        this.loader = loader;
        if (this.loader != null) {
            this.loader.attachAd(params);
        }
    }

    public FallbackAd(InterstitialVideoAd loader, VideoAdParams params) {
        // Defaults to a delay of -1 and no repeat.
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
            // Posts destroy() to TaskScheduler instead of running it on the caller's stack.
            TaskScheduler.post(loader::destroy);
        }
    }
}
