/*
 * Drives a floating-icon ad in two stages. load() sets startListener as the loader's callback and
 * starts loading; when the loader reports ready, startListener attaches eventListener and shows
 * the ad. eventListener passes loaded, failed, shown and clicked events to the inherited
 * taskListener. A null loader ends the flow at once with NO_AD. The loader is destroyed on close,
 * after delayMillis on a skip when that delay is positive, or through the scheduler when release()
 * is called.
 */
package com.jaltalor.ad.flow;

import com.StringDecoder;
import com.jaltalor.ad.AdType;
import com.jaltalor.ad.icon.Ad;
import com.jaltalor.ad.icon.FloatIconAd;
import com.jaltalor.ad.callback.AdCallback;
import com.jaltalor.app.ActivityTracker;
import com.jaltalor.app.TaskScheduler;
import com.jaltalor.common.LogUtils;

public class LoadAdTask extends AdTask {

    /**
     * First-stage callback: it only decides whether the ad can be shown. Display events are
     * handled by eventListener.
     */
    private final Ad.Callback startListener = new Ad.Callback() {

        @Override
        public void onReady(String adToken) {
            // The listener must be attached before show(), otherwise events raised during display
            // would not reach this task.
            adLoader.setListener(eventListener);
            adLoader.show();
        }

        @Override
        public void onFailed(String error) {
            // A load failure is reported as a FAILED status change, not through
            // taskListener.onFailed, which is kept for failures after the ad has been shown.
            taskListener.onStatusChanged(LoadAdTask.this, AdTask.Status.FAILED);
        }
    };

    private final Ad.Listener eventListener = new Ad.Listener() {
        @Override
        public void onLoaded(String adToken) {
            LogUtils.d(tag + StringDecoder.decode(new byte[]{}, "") + adToken);
            taskListener.onLoaded(LoadAdTask.this);
        }

        @Override
        public void onFailed(String adToken) {
            LogUtils.d(tag + StringDecoder.decode(new byte[]{}, "") + adToken);
            taskListener.onFailed(LoadAdTask.this);
        }

        @Override
        public void onSkipped(String adToken) {
            LogUtils.w(tag + StringDecoder.decode(new byte[]{}, "") + adToken);
            // release the loader later when a delay is configured
            if (delayMillis > 0) {
                // With delayMillis 3000 the loader is destroyed three seconds after the skip. With
                // the default -1 nothing is scheduled, and the loader lives until close or
                // release().
                TaskScheduler.postDelayed(adLoader::destroy, delayMillis);
            }
            // A skip still counts as LOADED for the task listener.
            taskListener.onStatusChanged(LoadAdTask.this, AdTask.Status.LOADED);
        }

        @Override
        public void onShown(String adToken) {
            LogUtils.i(tag + StringDecoder.decode(new byte[]{}, "") + adToken);
            taskListener.onShown(LoadAdTask.this);
        }

        @Override
        public void onClosed(String adToken) {
            LogUtils.d(tag + StringDecoder.decode(new byte[]{}, "") + adToken);
            // Closing frees the loader but does not notify taskListener.
            adLoader.destroy();
        }

        @Override
        public void onClicked(String adToken) {
            LogUtils.w(tag + StringDecoder.decode(new byte[]{}, "") + adToken);
            taskListener.onClicked(LoadAdTask.this);
            if (adLoader.isShowing()) {
                ActivityTracker.setAdShowing(false);
            }
        }
    };

    private final FloatIconAd adLoader;

    /**
     * The AdCallback is in effect only until load() runs, because load() replaces it with
     * startListener.
     */
    public LoadAdTask(FloatIconAd adLoader, AdCallback callback, int delayMillis, boolean borrowed) {
        super(AdType.FLOAT_ICON, delayMillis, borrowed);
        this.adLoader = adLoader;
        if (adLoader != null) {
            adLoader.setCallback(callback);
        }
    }

    public LoadAdTask(FloatIconAd adLoader, AdCallback callback, int delayMillis) {
        this(adLoader, callback, delayMillis, false);
    }

    public LoadAdTask(FloatIconAd adLoader, AdCallback callback) {
        // -1 means no delayed destroy, since onSkipped acts only on a positive delay.
        this(adLoader, callback, -1);
    }

    @Override
    public void load() {
        if (adLoader == null) {
            taskListener.onStatusChanged(this, AdTask.Status.NO_AD);
            return;
        }
        adLoader.setCallback(startListener);
        adLoader.load();
    }

    @Override
    public void release() {
        if (adLoader != null) {
            // Destroy is posted to the scheduler instead of being run inline, so release() returns
            // before the loader is torn down.
            TaskScheduler.post(this.adLoader::destroy);
        }
    }
}
