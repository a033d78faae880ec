/*
 * Runs a reward video ad as a task. load points the ad's show events at an inner listener and then
 * shows the ad. That listener turns each ad event into the matching task Listener call. A close
 * destroys the ad and then reports a LOADED status. The task's type is REWARD.
 */
package com.jaltalor.ad.flow;

import com.jaltalor.ad.AdType;
import com.jaltalor.ad.callback.RewardVideoAdListener;
import com.jaltalor.ad.icon.Ad;
import com.jaltalor.ad.icon.VivoRewardAd;
import com.jaltalor.app.TaskScheduler;

public class InterstitialAdLoader extends AdTask {

    private final Ad.Listener eventListener = new Ad.Listener() {
        @Override
        public void onLoaded(String adToken) {
            taskListener.onLoaded(InterstitialAdLoader.this);
        }

        @Override
        public void onFailed(String adToken) {
            taskListener.onFailed(InterstitialAdLoader.this);
        }

        @Override
        public void onShown(String adToken) {
            taskListener.onShown(InterstitialAdLoader.this);
        }

        @Override
        public void onCompleted(String adToken) {
            taskListener.onCompleted(InterstitialAdLoader.this);
        }

        @Override
        public void onClosed(String adToken) {
            // Once destroyed, the ad's state is DESTROYED, so a later show does nothing; showing
            // again needs a new ad.
            adLoader.destroy();
            taskListener.onStatusChanged(InterstitialAdLoader.this, AdTask.Status.LOADED);
        }

        @Override
        public void onClicked(String adToken) {
            taskListener.onClicked(InterstitialAdLoader.this);
        }
    };

    private final VivoRewardAd adLoader;

    /**
     * borrowed is stored as the task's reported flag, and the reward listener is attached only
     * when an ad is given.
     */
    public InterstitialAdLoader(VivoRewardAd adLoader, RewardVideoAdListener listener, boolean borrowed) {
        super(AdType.REWARD, -1, borrowed);
        this.adLoader = adLoader;
        if (adLoader != null) {
            adLoader.attachAd(listener);
        }
    }

    public InterstitialAdLoader(VivoRewardAd adLoader, RewardVideoAdListener listener) {
        this(adLoader, listener, false);
    }

    @Override
    public void load() {
        // With no ad, the task reports NO_AD instead of showing anything.
        if (adLoader == null) {
            taskListener.onStatusChanged(this, AdTask.Status.NO_AD);
            return;
        }
        adLoader.setListener(eventListener);
        // show acts only on an ad that has already reached LOADED; in any other state it does
        // nothing and no event follows.
        adLoader.show();
    }

    @Override
    public void release() {
        if (adLoader != null) {
            TaskScheduler.post(adLoader::destroy);
        }
    }
}
