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

    private final Ad.Callback startListener = new Ad.Callback() {

        @Override
        public void onReady(String adToken) {
            adLoader.setListener(eventListener);
            adLoader.showAd();
        }

        @Override
        public void onError(String error) {
            listener.onStateChanged(LoadAdTask.this, AdTokenResponse.FAILED);
        }
    };

    private final Ad.Listener eventListener = new Ad.Listener() {
        @Override
        public void onLoaded(String adToken) {
            LogUtils.d(taskName + StringDecoder.decode(new byte[]{}, "") + adToken);
            listener.onLoaded(LoadAdTask.this);
        }

        @Override
        public void onFailed(String adToken) {
            LogUtils.d(taskName + StringDecoder.decode(new byte[]{}, "") + adToken);
            listener.onFailed(LoadAdTask.this);
        }

        @Override
        public void onTimeout(String adToken) {
            LogUtils.w(taskName + StringDecoder.decode(new byte[]{}, "") + adToken);
            // release the loader later when a delay is configured
            if (delayMillis > 0) {
                TaskScheduler.postDelayed(adLoader::release, delayMillis);
            }
            listener.onDone(LoadAdTask.this);
        }

        @Override
        public void onShown(String adToken) {
            LogUtils.i(taskName + StringDecoder.decode(new byte[]{}, "") + adToken);
            adLoader.release();
            listener.onStateChanged(LoadAdTask.this, AdTokenResponse.SHOWN);
        }

        @Override
        public void onClosed(String adToken) {
            LogUtils.d(taskName + StringDecoder.decode(new byte[]{}, "") + adToken);
            adLoader.release();
        }

        @Override
        public void onClicked(String adToken) {
            LogUtils.w(taskName + StringDecoder.decode(new byte[]{}, "") + adToken);
            listener.onClicked(LoadAdTask.this);
            if (adLoader.isShowing()) {
                ActivityTracker.setAdShowing(false);
            }
        }
    };

    private final FloatIconAd adLoader;

    public LoadAdTask(FloatIconAd adLoader, AdCallback callback, int delayMillis, boolean borrowed) {
        super(AdType.FLOAT_ICON, delayMillis, borrowed);
        this.adLoader = adLoader;
        if (adLoader != null) {
            adLoader.bindCallback(callback);
        }
    }

    public LoadAdTask(FloatIconAd adLoader, AdCallback callback, int delayMillis) {
        this(adLoader, callback, delayMillis, false);
    }

    public LoadAdTask(FloatIconAd adLoader, AdCallback callback) {
        this(adLoader, callback, -1);
    }

    @Override
    public void start() {
        FloatIconAd am = this.adLoader;
        if (am == null) {
            listener.onStateChanged(this, AdTokenResponse.NO_LOADER);
            return;
        }
        am.setCallback(startListener);
        am.load();
    }

    @Override
    public void stop() {
        if (adLoader != null) {
            TaskScheduler.post(this.adLoader::release);
        }
    }
}
