/*
 * Runs a native express ad as a task. The constructor hands the holder to the ad so the ad can
 * place its view. release destroys the ad later, through the scheduler, and does nothing when no
 * ad was given.
 */
package com.jaltalor.ad.flow;

import com.jaltalor.ad.AdType;
import com.jaltalor.ad.callback.AdHolder;
import com.jaltalor.ad.icon.VivoNativeExpressAd;
import com.jaltalor.app.TaskScheduler;

public abstract class BaseAdLoader extends AdTask {

    protected final VivoNativeExpressAd loader;

    public BaseAdLoader(AdType type, VivoNativeExpressAd loader, AdHolder holder, int delayMillis, boolean flag) {
        super(type, delayMillis, flag);
        this.loader = loader;
        if (loader != null) {
            loader.setAdHolder(holder);
        }
    }

    @Override
    public void release() {
        if (loader != null) {
            TaskScheduler.post(loader::destroy);
        }
    }
}
