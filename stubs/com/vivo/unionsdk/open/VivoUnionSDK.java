// Stand-in for the vivo sign-in service (not served): sign-in and exit asked in plain dialogs, answered through the callbacks.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import java.util.UUID;

public class VivoUnionSDK {
    private static Context appContext;
    private static VivoAccountCallback accountCallback;

    public static void onPrivacyAgreed(Context context) {
        appContext = context.getApplicationContext();
    }

    /** Answers with a channel made from the app's package name ("" before privacy is agreed). */
    public static void getChannelInfo(ChannelInfoCallback callback) {
        callback.onReadResult(appContext == null ? "" : "vivo-" + appContext.getPackageName());
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    public static void login(Activity activity) {
        final VivoAccountCallback callback = accountCallback;
        if (callback == null) {
            return;
        }
        if (activity == null) {
            callback.onVivoAccountLoginCancel();
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("Sign in with your vivo account?")
                .setCancelable(false)
                .setPositiveButton("Login", (d, w) -> callback.onVivoAccountLogin(
                        UUID.randomUUID().toString(), UUID.randomUUID().toString(), "vivo user"))
                .setNegativeButton("Cancel", (d, w) -> callback.onVivoAccountLoginCancel())
                .show();
    }

    public static void exit(Activity activity, final VivoExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setCancelable(false)
                .setPositiveButton("Exit", (d, w) -> callback.onExitConfirm())
                .setNegativeButton("Cancel", (d, w) -> callback.onExitCancel())
                .show();
    }
}
