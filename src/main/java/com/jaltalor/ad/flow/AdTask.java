/*
 * Each subclass is one ad step in a flow. It starts its work in load and reports back through the
 * Listener given to setListener. Until a listener is set, a do-nothing listener takes every call,
 * so subclasses never need a null check. release does nothing here, and subclasses override it to
 * free their ad.
 */
package com.jaltalor.ad.flow;

import com.jaltalor.ad.AdType;

public abstract class AdTask {

    public enum Status { NO_AD, LOADED, FAILED }

    public interface Listener {
        default void onShown(AdTask task) {
        }

        default void onStatusChanged(AdTask task, Status status) {
        }

        default void onLoaded(AdTask task) {
        }

        /**
         * A failure is passed on as a FAILED status change unless the listener overrides this
         * method.
         */
        default void onFailed(AdTask task) {
            onStatusChanged(task, Status.FAILED);
        }

        default void onCompleted(AdTask task) {
        }

        default void onClicked(AdTask task) {
        }
    }

    public final AdType type;
    public boolean reported;
    protected final String tag;
    protected final int delayMillis;
    protected Listener taskListener = new Listener() {
    };

    public AdTask(AdType type, int delayMillis, boolean flag) {
        this.type = type;
        this.delayMillis = delayMillis;
        this.reported = flag;
        this.tag = getClass().getSimpleName();
    }

    public void setListener(Listener listener) {
        this.taskListener = listener;
    }

    public abstract void load();

    public void release() {
    }
}
