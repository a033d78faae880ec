/*
 * A fallback task whose load at once reports a NO_AD status to its listener, without loading
 * anything.
 */
package com.jaltalor.ad.flow;

import com.jaltalor.ad.AdType;

public class EmptyAdTask extends AdTask {

    public EmptyAdTask() {
        super(AdType.FALLBACK, -1, false);
    }

    @Override
    public void load() {
        taskListener.onStatusChanged(this, AdTask.Status.NO_AD);
    }
}
