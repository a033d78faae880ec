// Stand-in for the vivo sign-in service (not served): sign-in and exit asked in plain dialogs, answered through the callbacks.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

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

    public static void login(final Activity activity) {
        final VivoAccountCallback callback = accountCallback;
        if (callback == null) {
            return;
        }
        if (activity == null) {
            callback.onVivoAccountLoginCancel();
            return;
        }
        // Each "Login" tap hands back a fresh random openId and authToken, so the same player gets
        // a new id on every sign-in in this stub, unlike the vivo service, where the openId stays
        // the same for an account.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage("Sign in with your vivo account?")
                .setCancelable(false)
                .setPositiveButton("Login", (d, w) -> callback.onVivoAccountLogin(
                        UUID.randomUUID().toString(), UUID.randomUUID().toString(), "vivo user"))
                .setNegativeButton("Cancel", (d, w) -> callback.onVivoAccountLoginCancel())
                .show();
        // The sign-in screen is the service's own: when the activity under it goes away unanswered, it is cancelled.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity destroyed) {
                if (destroyed == activity) {
                    destroyed.getApplication().unregisterActivityLifecycleCallbacks(this);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        callback.onVivoAccountLoginCancel();
                    }
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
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
