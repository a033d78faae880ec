/*
 * Loads and shows a vivo full-screen splash ad, moving a shared `state` field through IDLE,
 * LOADING, LOADED, RENDERING and SHOWN, with LOAD_FAILED, RENDER_FAILED and DESTROYED as side
 * exits. The caller runs `load()` first and sets a view holder, then calls `show()` once the
 * loader hears `onLoaded`. The SDK listener drives every later step by reporting analytics and
 * notifying `loader` or `displayer`.
 */
package com.jaltalor.ad.icon;

import android.view.View;

import com.StringDecoder;
import com.jaltalor.ad.AdType;
import com.jaltalor.ad.callback.ViewAdHolder;
import com.jaltalor.analysis.AdStateReporter;
import com.jaltalor.analysis.AnalysisEvent;
import com.jaltalor.common.LogUtils;
import com.jaltalor.app.ActivityTracker;
import com.jaltalor.app.TaskScheduler;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAd;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAdListener;

public class SplashAd extends Ad {
    private final String decodedText = StringDecoder.decode(new byte[]{}, "");
    private UnifiedVivoSplashAd splashAd;
    private final AdParams adParams;
    private ViewAdHolder viewHolder;
    private View adView;
    /**
     * SDK callbacks update the state that `load()` and `show()` check, so each transition depends
     * on the state the callback arrives in.
     */
    private final UnifiedVivoSplashAdListener adListener = new UnifiedVivoSplashAdListener() {
        @Override
        public void onAdReady(View view) {
            // 广告加载成功的回调
            LogUtils.d(StringDecoder.decode(new byte[]{}, "") + adId);
            AdStateReporter.report(adId, AnalysisEvent.READY);
            // The ready view is kept so that `show()` can add it to the holder later.
            adView = view;
            state = AdState.LOADED;
            loader.onLoaded(adId);
        }

        @Override
        public void onAdFailed(VivoAdError vivoAdError) {
            // 广告出错时的回调
            LogUtils.e(StringDecoder.decode(new byte[]{}, "") + adId + StringDecoder.decode(new byte[]{}, "") + state + StringDecoder.decode(new byte[]{}, "") + vivoAdError);
            AdStateReporter.reportWithExtra(adId, AnalysisEvent.FAILED, String.valueOf(vivoAdError));

            // The same SDK error callback covers both phases. A failure while loading goes to the
            // loader, and one while rendering goes to the displayer. In any other state it is only
            // logged and reported.
            if (state == AdState.LOADING) {
                state = AdState.LOAD_FAILED;
                loader.onLoadFailed(adId);
            }
            // This check runs after the one above. State has just been set to LOAD_FAILED, so at
            // most one branch fires.
            if (state == AdState.RENDERING) {
                state = AdState.RENDER_FAILED;
                notifyShowFailed();
            }
        }

        @Override
        public void onAdShow() {
            // 广告展示的回调
            LogUtils.d(StringDecoder.decode(new byte[]{}, "") + adId);
            AdStateReporter.report(adId, AnalysisEvent.SHOW);
            state = AdState.SHOWN;
            viewHolder.onAdShown(adView);
            displayer.onShown(adId);
        }

        @Override
        public void onAdClick() {
            // 广告点击时的回调
            LogUtils.d(StringDecoder.decode(new byte[]{}, "") + adId);
            AdStateReporter.report(adId, AnalysisEvent.CLICK);
            displayer.onClicked(adId);

        }

        @Override
        public void onAdSkip() {
            // 广告跳过的回调
            LogUtils.d(StringDecoder.decode(new byte[]{}, "") + adId);
            AdStateReporter.report(adId, AnalysisEvent.SKIP);
            finishAd();
        }

        @Override
        public void onAdTimeOver() {
            LogUtils.d(StringDecoder.decode(new byte[]{}, "") + adId);
            AdStateReporter.report(adId, AnalysisEvent.SKIP);
            // A countdown that runs out is reported as SKIP, just like a user skip, and ends the
            // ad the same way.
            finishAd();
        }
    };

    public SplashAd(String adId) {
        super(adId);
        //  AdParams.Builder 设置广告请求必要参数
        AdParams.Builder builder = new AdParams.Builder(adId);
        // 闪屏广告静音播放
        builder.setVideoPlayMute(true);
        // 闪屏广告拉取超时时间
        builder.setFetchTimeout(5000);
        // 闪屏广告方向
        builder.setSplashOrientation(1);
        adParams = builder.build();
    }

    @Override
    public AdType getAdType() {
        return AdType.DIRECT;
    }

    // 设置广告视图容器
    public void setViewHolder(ViewAdHolder viewHolder) {
        // A null holder is ignored, so any holder set earlier stays in place.
        if (viewHolder != null) {
            this.viewHolder = viewHolder;
        }
    }

    @Override
    public void load() {
        LogUtils.d(StringDecoder.decode(new byte[]{}, "") + adId);
        // Loading starts only from IDLE. Repeat calls do nothing, and so do calls after a load
        // failure, since state stays LOAD_FAILED.
        if (state == AdState.IDLE) {
            loader.onLoadStart(adId);
            state = AdState.LOADING;
            // The SDK ad is built with whatever activity is current at load time.
            splashAd = new UnifiedVivoSplashAd(ActivityTracker.getCurrentActivity(), adListener, adParams);
            splashAd.loadAd();
            loader.onLoadRequested(adId);
        }
    }

    public void show() {
        LogUtils.d(StringDecoder.decode(new byte[]{}, "") + state + StringDecoder.decode(new byte[]{}, "") + adId);
        // Showing is allowed only after `onAdReady` has stored a view and set LOADED.
        if (state == AdState.LOADED) {
            displayer.onShowStart(adId);
            state = AdState.RENDERING;
            //获取 View 对象并添加到容器中
            TaskScheduler.post(this::showAdView);
            displayer.onShowRequested(adId);
        }
    }

    private void showAdView() {
        // With no holder set, the view is never attached.
        if (viewHolder != null) {
            viewHolder.addView(adView);
        }
    }

    @Override
    public void destroy() {
        LogUtils.d(StringDecoder.decode(new byte[]{}, "") + adId);
        // Teardown runs once, and later calls are no-ops. It releases the holder before clearing
        // references and destroying the SDK ad.
        if (state != AdState.DESTROYED) {
            state = AdState.DESTROYED;
            if (viewHolder != null) {
                viewHolder.release();
                viewHolder = null;
            }
            adView = null;
            if (splashAd != null) {
                splashAd.destroy();
                splashAd = null;
            }
        }
    }
}
