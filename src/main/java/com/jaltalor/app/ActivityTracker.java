/*
 * Tracks the app's activities through one lifecycle callback object registered on the Application.
 * It keeps the last resumed activity, a count of started activities, and listeners that are told
 * when the app comes to the foreground. It also holds the overlay view for ads and an ad-showing
 * flag. All of this is static state that attach resets, so attach must run before any of the
 * queries give meaningful answers.
 */
package com.jaltalor.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.jaltalor.common.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ActivityTracker {
    private static final List<ActivityLifecycleCallback> callbacks = new CopyOnWriteArrayList<>();
    private static Activity currentActivity;
    private static int startedCount;
    private static ViewGroup trackedView;
    /**
     * Written through setAdShowing and reset by attach; volatile so a write on one thread is seen
     * by readers on another.
     */
    private static volatile boolean adShowing;

    private static final Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
            // Only the step from zero to one started activity fires onForeground, so moving
            // between activities of a running app does not; e.g. a count going 0 to 1 fires, 1 to
            // 2 does not.
            if (startedCount == 1) {
                for (ActivityLifecycleCallback callback : callbacks) {
                    callback.onForeground();
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The guard keeps the count from going negative when a stop arrives without a counted
            // start, for example for an activity already started before attach reset the count.
            if (startedCount > 0) {
                startedCount--;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Clears the reference only if the destroyed activity is still the current one, so
            // destroying a background activity keeps the resumed one.
            if (currentActivity == activity) {
                currentActivity = null;
            }
        }
    };

    /** Starts tracking the activities of a (new) application. */
    public static void attach(Application app) {
        currentActivity = null;
        startedCount = 0;
        trackedView = null;
        adShowing = false;
        callbacks.clear();
        // State and listeners are cleared first, then the single shared callback object is
        // registered on the given Application.
        app.registerActivityLifecycleCallbacks(lifecycle);
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static boolean hasActivity() {
        return currentActivity != null;
    }

    public static boolean isForeground() {
        return startedCount > 0;
    }

    public static void register(ActivityLifecycleCallback callback) {
        callbacks.add(callback);
    }

    public static void unregister(ActivityLifecycleCallback callback) {
        callbacks.remove(callback);
    }

    /** Keeps the game screen's overlay view, where ad views go. */
    public static void trackView(View view) {
        // The cast throws ClassCastException unless the view is a ViewGroup or null.
        trackedView = (ViewGroup) view;
    }

    public static ViewGroup getTrackedView() {
        return trackedView;
    }

    public static void clear() {
        trackedView = null;
    }

    public static boolean canUseAppList() {
        return false;
    }

    public static void setAdShowing(boolean showing) {
        adShowing = showing;
    }

    /** Trail of what the ad and report code did. */
    public static void track(String message) {
        LogUtils.i(message);
    }

    public interface ActivityLifecycleCallback {
        void onForeground();
    }
}
