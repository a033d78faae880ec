/*
 * Each SDK ad subclass follows one ad id through the AdState machine and reports results on two
 * channels. Load results go to the Callback through the inner Loader. Show-time events go to the
 * Listener through the Displayer and the protected close, notifyShowFailed, finishAd and complete
 * helpers. Subclasses set state directly and call these hooks from their SDK listeners.
 */
package com.jaltalor.ad.icon;

import com.jaltalor.ad.AdType;

public abstract class Ad {

    public enum AdState { IDLE, LOADING, LOADED, LOAD_FAILED, RENDERING, RENDER_FAILED, SHOWING, SHOW_FAILED, SHOWN, RELEASED, DESTROYED }

    // Answers a load.
    public interface Callback {
        void onReady(String id);

        void onFailed(String id);
    }

    // Answers a show.
    public interface Listener {
        default void onLoaded(String id) {
        }

        default void onFailed(String id) {
        }

        default void onShown(String id) {
        }

        default void onClosed(String id) {
        }

        default void onSkipped(String id) {
        }

        default void onCompleted(String id) {
        }

        default void onClicked(String id) {
        }
    }

    protected final String adId;
    /**
     * volatile makes a state written on one thread visible to reads on another; subclasses assign
     * it directly.
     */
    protected volatile AdState state = AdState.IDLE;
    /**
     * May stay null; Loader checks for null before each call, so load results are then dropped.
     */
    private Callback callback;
    /**
     * Starts as a do-nothing listener, and setListener ignores null, so show events never need a
     * null check.
     */
    private Listener listener = new Listener() {
    };

    protected final Loader loader = new Loader();
    protected final Displayer displayer = new Displayer();

    public Ad(String adId) {
        this.adId = adId;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setListener(Listener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    public abstract void load();

    public abstract void show();

    public abstract void destroy();

    public abstract AdType getAdType();

    public boolean isLoaded() {
        return state == AdState.LOADED;
    }

    // Ready: loaded and still usable, i.e. not failed, released or destroyed (also while and after it shows).
    public boolean isReady() {
        return state == AdState.LOADED || isShowing();
    }

    /**
     * RENDERING counts as showing, so the view ads (banner and express) count as on screen from
     * show() on, before the SDK confirms.
     */
    public boolean isShowing() {
        return state == AdState.RENDERING || state == AdState.SHOWING || state == AdState.SHOWN;
    }

    protected void close() {
        listener.onClosed(adId);
    }

    protected void notifyShowFailed() {
        listener.onFailed(adId);
    }

    // Skipped, or its time is over.
    protected void finishAd() {
        listener.onSkipped(adId);
    }

    // Its video has played to the end (reward, video).
    protected void complete() {
        listener.onCompleted(adId);
    }

    /**
     * onLoadStart and onLoadRequested are empty hooks around the SDK load call; only onLoaded and
     * onLoadFailed reach the Callback.
     */
    protected class Loader {
        public void onLoadStart(String id) {
        }

        public void onLoadRequested(String id) {
        }

        public void onLoaded(String id) {
            if (callback != null) {
                callback.onReady(id);
            }
        }

        public void onLoadFailed(String id) {
            if (callback != null) {
                callback.onFailed(id);
            }
        }
    }

    protected class Displayer {
        public void onShowStart(String id) {
        }

        public void onShowRequested(String id) {
        }

        public void onShown(String id) {
            listener.onShown(id);
        }

        public void onClicked(String id) {
            listener.onClicked(id);
        }
    }
}
