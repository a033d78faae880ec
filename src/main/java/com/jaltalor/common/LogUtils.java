/*
 * Thin wrappers over Android Log that tag every message with one fixed tag, so all app output can
 * be filtered together.
 */
package com.jaltalor.common;

import android.util.Log;

public final class LogUtils {
    private static final String TAG = "jaltalor";

    public static void v(String message) {
        Log.v(TAG, message);
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void w(String message, Throwable throwable) {
        Log.w(TAG, message, throwable);
    }

    /**
     * Accepts any object and logs String.valueOf of it, so a null message is logged as "null".
     */
    public static void e(Object message) {
        Log.e(TAG, String.valueOf(message));
    }
}
