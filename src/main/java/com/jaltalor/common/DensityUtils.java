/*
 * Groups app-wide helpers around the App singleton. They cover typed reads and writes of one
 * private preference file, cached config and token JSON, fastjson parsing, package and version
 * info, and dp-to-pixel conversion. Every preference call fetches the file through
 * App.getInstance, so App must have been created first. Writes use apply, so a value is visible in
 * memory at once and reaches disk later.
 */
package com.jaltalor.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.jaltalor.config.AdConfigManager;
import com.jaltalor.game.App;

/** Preferences, caches, JSON, app info and dp. */
public final class DensityUtils {
    private static final String PREFS_NAME = "app_prefs";
    private static final String KEY_CONFIG_CACHE = "config_cache";
    private static final String KEY_TOKEN_CACHE = "token_cache";

    private static SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as null here, as 0 from getInt and as false from getBoolean.
     */
    public static String getString(String key) {
        return prefs().getString(key, null);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    public static boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static String getCachedConfig() {
        return getString(KEY_CONFIG_CACHE);
    }

    public static void saveCachedConfig(String json) {
        putString(KEY_CONFIG_CACHE, json);
    }

    public static String loadTokenCache() {
        return getString(KEY_TOKEN_CACHE);
    }

    public static void saveTokenCache(String json) {
        putString(KEY_TOKEN_CACHE, json);
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    public static String getAppId() {
        return AdConfigManager.getAppData().appId;
    }

    /**
     * An unknown package yields an empty version, so getAppInfo then ends in "_"; e.g. package
     * "a.b" with version "1.2" gives "a.b_1.2".
     */
    public static String getAppVersion() {
        try {
            return App.getInstance().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getPackageName() {
        return App.getInstance().getPackageName();
    }

    public static String getAppInfo() {
        return getPackageName() + "_" + getAppVersion();
    }

    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel; e.g. 10 dp at density 2.75
        // gives 27.5 + 0.5, which truncates to 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
