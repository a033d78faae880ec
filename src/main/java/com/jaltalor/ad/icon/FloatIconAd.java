/*
 * Wraps a vendor floating-icon ad in the shared Ad state machine, moving it from IDLE through
 * LOADING, LOADED, SHOWING and SHOWN, or into a failed or released state. load() builds the SDK
 * object against the current activity and starts the request. The SDK's listener then updates the
 * state and informs the inherited loader and displayer. show() only acts after onAdReady has set
 * LOADED, and hands the icon to the registered AdCallback on a scheduled task. destroy() is final
 * and drops both the callback and the SDK object.
 */
package com.jaltalor.ad.icon;

import com.StringDecoder;
import com.jaltalor.ad.AdType;
import com.jaltalor.ad.callback.AdCallback;
import com.jaltalor.analysis.AdStateReporter;
import com.jaltalor.analysis.AnalysisEvent;
import com.jaltalor.app.ActivityTracker;
import com.jaltalor.app.TaskScheduler;
import com.jaltalor.common.LogUtils;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.icon.UnifiedVivoFloatIconAd;
import com.vivo.mobilead.unified.icon.UnifiedVivoFloatIconAdListener;

public class FloatIconAd extends Ad
{
    private final String tag = StringDecoder.decode(new byte[]{}, "");

    private AdCallback callback;

    private final AdParams adParams;

    private UnifiedVivoFloatIconAd floatIconAd;

    public FloatIconAd(String adId)
    {
        super(adId);
        // Built once from the id with muted video and passed to the SDK object that load()
        // creates.
        adParams = new AdParams.Builder(adId).setVideoPlayMute(true).build();
    }

    @Override
    public AdType getAdType()
    {
        return AdType.FLOAT_ICON;
    }

    public void setCallback(AdCallback callback)
    {
        // A null argument is ignored, so an earlier callback stays in place; only destroy() clears
        // it.
        if (callback != null)
        {
            this.callback = callback;
        }
    }

    @Override
    public void load()
    {
        LogUtils.d(StringDecoder.decode(new byte[]{}, "") + adId);

        // Only IDLE starts a request; repeated calls while loading, loaded or later do nothing.
        if (state == AdState.IDLE)
        {
            loader.onLoadStart(adId);

            state = AdState.LOADING;

            floatIconAd = new UnifiedVivoFloatIconAd(ActivityTracker.getCurrentActivity(), adParams, adListener);
            floatIconAd.loadAd();

            loader.onLoadRequested(adId);
        }
    }

    public void show()
    {
        LogUtils.d(StringDecoder.decode(new byte[]{}, "") + state + StringDecoder.decode(new byte[]{}, "") + adId);

        // Calling show() before onAdReady has set LOADED is silently skipped.
        if (state == AdState.LOADED)
        {
            displayer.onShowStart(adId);

            // SHOWING is set before the task is posted, so a failure reported during display takes
            // the show-failure branch of onAdFailed.
            state = AdState.SHOWING;
            TaskScheduler.post(this::deliverAd);

            displayer.onShowRequested(adId);
        }
    }

    private void deliverAd()
    {
        // With no callback the icon is never handed over, and the state stays SHOWING.
        if (callback != null)
        {
            callback.showIcon(floatIconAd);
        }
    }

    @Override
    public void destroy()
    {
        LogUtils.d(StringDecoder.decode(new byte[]{}, "") + adId);

        // After the first call the state is RELEASED, so later calls do nothing.
        if (state != AdState.RELEASED)
        {
            state = AdState.RELEASED;

            if (callback != null)
            {
                // The callback is told of the release before the SDK object is destroyed.
                callback.onRelease();
                callback = null;
            }
            if (floatIconAd != null)
            {
                floatIconAd.destroy();
                floatIconAd = null;
            }
        }
    }

    private final UnifiedVivoFloatIconAdListener adListener = new UnifiedVivoFloatIconAdListener()
    {
        @Override
        public void onAdReady()
        {
            LogUtils.d(StringDecoder.decode(new byte[]{}, "") + adId);

            AdStateReporter.report(adId, AnalysisEvent.READY);
            // This transition is what lets show() proceed.
            state = AdState.LOADED;

            loader.onLoaded(adId);
        }

        @Override
        public void onAdShow()
        {
            LogUtils.d(StringDecoder.decode(new byte[]{}, "") + adId);

            AdStateReporter.report(adId, AnalysisEvent.SHOW);
            state = AdState.SHOWN;

            callback.onIconShown(floatIconAd);

            displayer.onShown(adId);
        }

        @Override
        public void onAdClick()
        {
            LogUtils.d(StringDecoder.decode(new byte[]{}, "") + adId);

            AdStateReporter.report(adId, AnalysisEvent.CLICK);
            displayer.onClicked(adId);
        }

        @Override
        public void onAdFailed(VivoAdError error)
        {
            LogUtils.e(StringDecoder.decode(new byte[]{}, "") + adId + StringDecoder.decode(new byte[]{}, "") + state + StringDecoder.decode(new byte[]{}, "") + error);

            AdStateReporter.reportWithExtra(adId, AnalysisEvent.FAILED, String.valueOf(error));

            // The same failure callback covers both loading and showing; the current state tells them apart.
            if (state == AdState.LOADING)
            {
                state = AdState.LOAD_FAILED;
                loader.onLoadFailed(adId);
            }
            if (state == AdState.SHOWING)
            {
                state = AdState.SHOW_FAILED;
                notifyShowFailed();
            }
        }

        @Override
        public void onAdClose()
        {
            LogUtils.d(StringDecoder.decode(new byte[]{}, "") + adId);

            AdStateReporter.report(adId, AnalysisEvent.CLOSE);
            close();
        }
    };
}
