/*
 * Schedules runnables either on the main looper or on a single background HandlerThread that is
 * created lazily. Delays are given in milliseconds or in seconds, depending on the method.
 */
package com.jaltalor.app;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/** Runs work on the main thread or on one background thread. */
public final class TaskScheduler {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static HandlerThread workerThread;
    private static Handler workerHandler;

    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Multiplying by a long literal makes the product a long, so large second counts do not
     * overflow int; e.g. 3 becomes 3000 ms.
     */
    public static void runDelayed(Runnable runnable, int delaySeconds) {
        mainHandler.postDelayed(runnable, delaySeconds * 1000L);
    }

    /**
     * execute and the one-argument schedule behave identically: both queue on the worker thread
     * with no delay.
     */
    public static void execute(Runnable runnable) {
        worker().post(runnable);
    }

    public static void schedule(Runnable runnable) {
        worker().post(runnable);
    }

    public static void schedule(Runnable runnable, long delaySeconds) {
        worker().postDelayed(runnable, delaySeconds * 1000L);
    }

    // Made on first use, and again when the previous thread has ended.
    private static synchronized Handler worker() {
        // Both checks are needed because the first call has no thread yet, and a thread that has
        // ended cannot run posted work, so a fresh thread and handler replace it.
        if (workerThread == null || !workerThread.isAlive()) {
            workerThread = new HandlerThread("worker");
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper());
        }
        return workerHandler;
    }
}
