/*
 * Loads and shows a splash ad as an AdTask in two stages. load() registers requestListener and
 * starts the request, and only when onReady fires does it attach listener and call show(). Display
 * callbacks then destroy the splash ad and report to taskListener; closing, skipping and
 * completing all end with taskListener.onShown, so that call marks the end of the display. A
 * delayMillis above zero schedules a timed destroy once the ad is shown, and release() posts
 * destroy() to TaskScheduler instead of calling it directly.
 */
package com.jaltalor.ad.flow;

import com.StringDecoder;
import com.jaltalor.ad.AdType;
import com.jaltalor.ad.callback.ViewAdHolder;
import com.jaltalor.ad.icon.Ad;
import com.jaltalor.ad.icon.SplashAd;
import com.jaltalor.app.ActivityTracker;
import com.jaltalor.app.TaskScheduler;
import com.jaltalor.common.LogUtils;

public class DirectAd extends AdTask {

    private final SplashAd splashAd;

    /**
     * Display-stage callbacks, attached in requestListener.onReady just before show().
     */
    protected final Ad.Listener listener = new Ad.Listener() {
        @Override
        public void onLoaded(String id) {
            // A load event only logs; progress is driven by requestListener.onReady instead.
            LogUtils.d(tag + StringDecoder.decode(new byte[]{}, "") + id);
        }

        @Override
        public void onFailed(String id) {
            LogUtils.d(tag + StringDecoder.decode(new byte[]{}, "") + id);
            taskListener.onFailed(DirectAd.this);
        }

        @Override
        public void onShown(String id) {
            LogUtils.i(tag + StringDecoder.decode(new byte[]{}, "") + id);
            if (delayMillis > 0) {
                // Caps display time. With a delayMillis of 3000 the ad is destroyed three seconds
                // after onShown; the two-argument constructor's -1 never schedules this.
                TaskScheduler.postDelayed(splashAd::destroy, delayMillis);
            }
        }

        @Override
        public void onClosed(String id) {
            LogUtils.w(tag + StringDecoder.decode(new byte[]{}, "") + id);
            splashAd.destroy();
            taskListener.onShown(DirectAd.this);
        }

        @Override
        public void onSkipped(String id) {
            LogUtils.i(tag + StringDecoder.decode(new byte[]{}, "") + id);
            splashAd.destroy();
            taskListener.onShown(DirectAd.this);
        }

        @Override
        public void onCompleted(String id) {
            LogUtils.v(tag + StringDecoder.decode(new byte[]{}, "") + id);
            // Order of calls: onCompleted is reported first, then release() posts the destroy, and
            // only then does onShown close out the display.
            taskListener.onCompleted(DirectAd.this);
            release();
            taskListener.onShown(DirectAd.this);
            // The ad-showing flag is cleared only while splashAd still reports ready.
            if (splashAd.isReady()) {
                ActivityTracker.setAdShowing(false);
            }
        }
    };

    /**
     * Request-stage callbacks: readiness moves on to display, and a failed request ends the task
     * as FAILED without ever attaching listener.
     */
    private final Ad.Callback requestListener = new Ad.Callback() {
        @Override
        public void onReady(String id) {
            splashAd.setListener(listener);
            splashAd.show();
        }
        @Override public void onFailed(String id) {
            LogUtils.e(tag + StringDecoder.decode(new byte[]{}, "") + id);
            taskListener.onStatusChanged(DirectAd.this, AdTask.Status.FAILED);
        }
    };

    public DirectAd(SplashAd splashAd,
                    ViewAdHolder viewHolder,
                    int delayMillis,
                    boolean repeat) {
        super(AdType.DIRECT, delayMillis, repeat);
        // A null splashAd is accepted here and becomes NO_AD in load().
        this.splashAd = splashAd;
        if (this.splashAd != null) {
            this.splashAd.setViewHolder(viewHolder);
        }
    }

    public DirectAd(SplashAd splashAd,
                    ViewAdHolder viewHolder) {
        // A delay of -1 turns off the timed destroy in onShown, and repeat is off.
        this(splashAd, viewHolder, -1, false);
    }

    @Override
    public void load() {
        LogUtils.i(StringDecoder.decode(new byte[]{}, ""));
        if (splashAd == null) {
            taskListener.onStatusChanged(this, AdTask.Status.NO_AD);
            return;
        }
        splashAd.setCallback(requestListener);
        splashAd.load();
    }

    @Override
    public void release() {
        LogUtils.i(StringDecoder.decode(new byte[]{}, ""));
        if (splashAd != null) {
            // The destroy is posted through TaskScheduler rather than run inside the caller's
            // frame.
            TaskScheduler.post(splashAd::destroy);
        }
    }

}
