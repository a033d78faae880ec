/*
 * Holds mutable static switches for app behaviour and answers network questions using the system
 * connectivity service. The network checks look up the active network through the App singleton on
 * every call, so they reflect the current state but need App to exist. mobileGeneration maps the
 * active mobile network's subtype to a generation number, and each of the is5G to is2G checks
 * compares against it. A Wi-Fi connection therefore answers false to all four.
 */
package com.jaltalor.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.jaltalor.game.App;

/** The app's settings and the network state. */
public final class GameConfig {
    public static boolean adEnabled = true;
    public static boolean privacyFloatEnabled = true;
    public static boolean skipAgreement = false;
    public static boolean skipLogin = false;
    public static boolean exitOnBack = true;
    public static boolean exitPrompt = false;
    public static boolean offlineMode = false;

    public static boolean isOfflineMode() {
        return offlineMode;
    }

    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated the same as having no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    // Generation of the connected mobile network: 5, 4, 3, 2, or 0 when none or unknown.
    private static int mobileGeneration() {
        NetworkInfo info = activeNetwork();
        // Disconnected, absent or non-mobile networks such as Wi-Fi stop here, before the subtype
        // is read.
        if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 0;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_NR:
                return 5;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is grouped with LTE, so it counts as generation 4.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return 4;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 3;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 2;
            // Unlisted subtypes, including unknown, fall to 0, so none of the generation checks
            // match them.
            default:
                return 0;
        }
    }

    public static boolean is5G() {
        return mobileGeneration() == 5;
    }

    public static boolean is4G() {
        return mobileGeneration() == 4;
    }

    public static boolean is3G() {
        return mobileGeneration() == 3;
    }

    public static boolean is2G() {
        return mobileGeneration() == 2;
    }
}
