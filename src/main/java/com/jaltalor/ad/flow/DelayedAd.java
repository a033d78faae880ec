/*
 * Drives a native express ad as an AdTask. The constructor picks the holder's display mode from
 * the loader. load() attaches the listener and shows the ad at once, and the listener's callbacks
 * report analytics and move the task on through taskListener. The loader, tag, delayMillis and
 * taskListener all come from BaseAdLoader, and a delayMillis above zero limits how long a shown ad
 * stays up.
 */
package com.jaltalor.ad.flow;

import com.StringDecoder;
import com.jaltalor.ad.AdType;
import com.jaltalor.ad.callback.AdHolder;
import com.jaltalor.ad.icon.Ad;
import com.jaltalor.ad.icon.VivoNativeExpressAd;
import com.jaltalor.analysis.AnalyticsEvent;
import com.jaltalor.analysis.AnalyticsStage;
import com.jaltalor.analysis.SlsLogReporter;
import com.jaltalor.app.TaskScheduler;
import com.jaltalor.common.LogUtils;

public class DelayedAd extends BaseAdLoader {

    /**
     * Runs after super() has stored the loader, so this.loader is read from BaseAdLoader. A null
     * loader leaves the holder's mode unset, and load() then reports NO_AD.
     */
    public DelayedAd(VivoNativeExpressAd loader,
                     AdHolder holder,
                     int delayMillis) {
        super(AdType.DELAYED, loader, holder, delayMillis, false);
        if (this.loader != null) {
            if (this.loader.isTemplate()) {
                holder.setMode(AdHolder.ExpressAdMode.TEMPLATE);
            } else {
                holder.setMode(AdHolder.ExpressAdMode.DEFAULT);
            }
        }
    }

    @Override
    public void load() {
        // With no loader there is nothing to show, so a load failure goes to analytics and the
        // task ends as NO_AD.
        if (loader == null) {
            SlsLogReporter.report(AnalyticsEvent.AD_LOAD, AnalyticsStage.FAILURE);
            taskListener.onStatusChanged(this, AdTask.Status.NO_AD);
            return;
        }
        // There is no separate request step here, so the listener has to be set before show() for
        // onShown and the later callbacks to reach this task.
        loader.setListener(listener);
        loader.show();
    }

    private final Ad.Listener listener = new Ad.Listener() {
        @Override
        public void onShown(String id) {
            LogUtils.v(tag + StringDecoder.decode(new byte[]{}, "") + id);
            SlsLogReporter.report(AnalyticsEvent.AD_LOAD, AnalyticsStage.SUCCESS);
            // Destroy the ad once the configured display time has passed
            if (delayMillis > 0) {
                // For example, a delayMillis of 5000 destroys the loader five seconds after it is
                // shown; zero or a negative value leaves it up until it is closed, skipped or
                // completed.
                TaskScheduler.postDelayed(loader::destroy, delayMillis);
            }
            taskListener.onShown(DelayedAd.this);
        }

        @Override
        public void onClosed(String id) {
            LogUtils.v(tag + StringDecoder.decode(new byte[]{}, "") + id);
            SlsLogReporter.report(AnalyticsEvent.AD_LOAD, AnalyticsStage.COMPLETE);
            // The loader is destroyed before LOADED is reported, so whatever taskListener does
            // next starts with the ad already torn down.
            loader.destroy();
            taskListener.onStatusChanged(DelayedAd.this, AdTask.Status.LOADED);
        }

        @Override
        public void onSkipped(String id) {
            LogUtils.d(tag + StringDecoder.decode(new byte[]{}, "") + id);
            // A skip only tears down the loader; no status reaches taskListener and no analytics
            // event is sent.
            loader.destroy();
        }

        @Override
        public void onCompleted(String id) {
            LogUtils.i(tag + StringDecoder.decode(new byte[]{}, "") + id);
            SlsLogReporter.report(AnalyticsEvent.AD_LOAD, AnalyticsStage.COMPLETE);
            // Clean-up goes through release() from BaseAdLoader instead of a direct destroy()
            // call.
            release();
        }
    };

}
