/*
 * Builds the ad and server configuration from a bundled asset, overlays the last cached remote
 * config, and on refresh makes sure a device id is stored before posting an encrypted request to
 * the configured URL. A reply is decrypted on the TaskScheduler, parsed, cached and compared with
 * the current state, and listeners are told what changed. The fields data, latest, ads, retry and
 * success are shared by all of these steps. The retry counter decides which callbacks listeners
 * get: load callbacks on the first attempt, change callbacks on later ones. Nothing is fetched
 * until refresh is called.
 */
package com.jaltalor.config;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.StringDecoder;
import com.alibaba.fastjson.JSONObject;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.network.http.client.HttpUtils;
import com.network.http.client.callback.ResponseCallback;
import com.jaltalor.ad.AdPrefs;
import com.jaltalor.app.ActivityTracker;
import com.jaltalor.app.GameConfig;
import com.jaltalor.app.TaskScheduler;
import com.jaltalor.common.CryptoUtils;
import com.jaltalor.common.DensityUtils;
import com.jaltalor.common.DeviceIdFetcher;
import com.jaltalor.common.LogUtils;
import com.jaltalor.game.App;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public final class AdConfigManager {
    public static final String FLAG_DEFAULT = StringDecoder.decode(new byte[]{}, "");
    public static final String FLAG_CLEARED = StringDecoder.decode(new byte[]{}, "");
    /**
     * Starts as an empty config, then is replaced by a copy of the cache, of a server reply with
     * new data, or by the offline mock; getCurrentConfig returns it.
     */
    private RemoteConfig data = new RemoteConfig();
    /**
     * Raw parsed cache or offline mock, and null until one exists; it is set only by
     * loadCachedConfig and the offline path, and serves as the baseline when incoming ad data is
     * compared.
     */
    private RemoteConfig latest;
    /**
     * Counts network attempts and is incremented just before each request, so the reply to the
     * first request sees 1; the offline path never increments it.
     */
    private int retry = 0;
    private boolean success = false;
    private final List<ConfigListener> listeners = new LinkedList<>();
    /**
     * Replies are posted to the TaskScheduler, so handleResponse and every state change it makes
     * run there rather than on the HTTP callback thread.
     */
    private final ResponseCallback callback = new ResponseCallback() {
        @Override
        public void onError(Call call, Response response, Exception exception, int count) {
            ActivityTracker.track(StringDecoder.decode(new byte[]{}, "") + exception);
            reportEvent(ConfigEvent.REQUEST_FAILED, StringDecoder.decode(new byte[]{}, ""));
        }

        @Override
        public void onResponse(final String response, int count) {
            TaskScheduler.post(() -> handleResponse(response));
        }
    };
    /**
     * Parsed from the asset once; appData supplies the URLs and adData is the base that ads is
     * rebuilt from.
     */
    private final ConfigBundle config;
    private AdTokenResponse ads;
    private final ServerUrls urls;

    private AdConfigManager() {
        // Order matters: urls and ads must exist before the cache is read, and latest must be set
        // by loadCachedConfig before mergeAdData can overlay its ad data.
        config = loadLocalConfig();
        urls = config.appData;
        LogUtils.v(StringDecoder.decode(new byte[]{}, "") + urls);
        ads = config.adData.copy();
        loadCachedConfig();
        mergeAdData();
    }

    public static AdConfigManager getInstance() {
        return Holder.INSTANCE;
    }

    public static void addListener(ConfigListener listener) {
        getInstance().listeners.add(listener);
    }

    public static boolean isFetched() {
        return getInstance().success;
    }

    // Events reach listeners only on the first attempts, except CODE_300 which always does.
    private void notifyEvent(ConfigEvent event, String message) {
        if (retry <= 1 || event == ConfigEvent.CODE_300) {
            for (ConfigListener listener : listeners) {
                listener.onEvent(event, message);
            }
        }
    }

    private void notifyConfig(RemoteConfig data) {
        // Fires only for retry 0 or 1, while the change notifiers below fire only above 1. For
        // example, success at retry 1 gives onConfigLoaded, and success at retry 3 can give
        // onConfigChanged and onAdDataChanged instead.
        if (retry <= 1) {
            for (ConfigListener listener : listeners) {
                listener.onConfigLoaded(data);
            }
        }
    }

    private void notifyAdDataChanged() {
        if (retry > 1) {
            for (ConfigListener listener : listeners) {
                listener.onAdDataChanged();
            }
        }
    }

    private void notifyConfigUpdated(RemoteConfig data) {
        if (retry > 1) {
            for (ConfigListener listener : listeners) {
                listener.onConfigChanged(data);
            }
        }
    }

    private void reportEvent(ConfigEvent event, String message) {
        LogUtils.e(StringDecoder.decode(new byte[]{}, "") + event + StringDecoder.decode(new byte[]{}, "") + message);
        notifyEvent(event, message);
        // CODE_300 and OFFLINE_MODE end the cycle; every other event, including request and parse
        // failures, schedules another attempt.
        if (event != ConfigEvent.CODE_300 && event != ConfigEvent.OFFLINE_MODE) {
            scheduleRetry();
        }
    }

    public static ServerUrls getAppData() {
        return getInstance().urls;
    }

    public static AdTokenResponse getAdData() {
        return getInstance().ads;
    }

    public static RemoteConfig getCurrentConfig() {
        return getInstance().data;
    }

    private void loadCachedConfig() {
        String cached = DensityUtils.getCachedConfig();
        LogUtils.d(StringDecoder.decode(new byte[]{}, "") + cached);
        if (!TextUtils.isEmpty(cached)) {
            // If parsing yields null, data stays empty and latest stays null, as if no cache
            // existed.
            RemoteConfig parsed = DensityUtils.parseObject(cached, RemoteConfig.class);
            if (parsed != null) {
                latest = parsed;
                data = parsed.copy();
            }
        }
    }

    private void mergeAdData() {
        LogUtils.d(StringDecoder.decode(new byte[]{}, "") + latest);
        if (latest != null) {
            ads.merge(latest.adData);
        }
    }

    private void saveConfig(RemoteConfig current) {
        DensityUtils.saveCachedConfig(JSONObject.toJSONString(current));
    }

    private void updateConfigIfChanged(RemoteConfig current) {
        // Compared against the data currently held, and a copy is stored, so later changes to the
        // reply object cannot alter data.
        if (!current.isDataEqual(data.data)) {
            notifyConfigUpdated(current);
            data = current.copy();
        }
    }

    private void updateAdData(AdTokenResponse incoming) {
        // Without a cached baseline, incoming counts as unchanged only when empty. For example, no
        // cache and a non-empty incoming set means ads is rebuilt and listeners may be told.
        boolean isEqual = latest != null ? incoming.isEqual(latest.adData) : incoming.isEmpty();
        if (!isEqual) {
            // Rebuilt from the asset base rather than merged into the current ads, so keys from
            // earlier merges are not carried over.
            ads = config.adData.copy();
            ads.merge(incoming);
            notifyAdDataChanged();
        }
    }

    private static ConfigBundle loadLocalConfig() {
        LogUtils.d(StringDecoder.decode(new byte[]{}, ""));
        AssetManager assets = App.getInstance().getAssets();
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            InputStream is = assets.open(StringDecoder.decode(new byte[]{}, ""));
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            // readLine drops the line breaks, so the asset is parsed as one joined string.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            is.close();
        } catch (IOException e) {
            LogUtils.e(StringDecoder.decode(new byte[]{}, "") + e.getMessage());
            // A read failure yields an empty bundle, so urls and adData come from its defaults.
            return new ConfigBundle();
        }
        return DensityUtils.parseObject(sb.toString(), ConfigBundle.class);
    }

    private void handleResponse(String encrypted) {
        try {
            String json = CryptoUtils.decrypt(encrypted, CryptoUtils.KEY, StringDecoder.decode(new byte[]{}, ""));
            ActivityTracker.track(StringDecoder.decode(new byte[]{}, "") + json);
            RemoteConfig configData = DensityUtils.parseObject(json, RemoteConfig.class);
            // On 200 the reply is cached first, then compared with data and ads before the load
            // notification, so change detection sees the old state.
            if (configData.code == 200) {
                LogUtils.d(StringDecoder.decode(new byte[]{}, "") + configData.adData);
                success = true;
                saveConfig(configData);
                updateConfigIfChanged(configData);
                updateAdData(configData.adData);
                notifyConfig(configData);
            } else if (configData.code == 102) {
                reportEvent(ConfigEvent.CODE_102, StringDecoder.decode(new byte[]{}, ""));
            } else if (configData.code == 103) {
                reportEvent(ConfigEvent.CODE_103, StringDecoder.decode(new byte[]{}, ""));
            } else if (configData.code == 300) {
                reportEvent(ConfigEvent.CODE_300, StringDecoder.decode(new byte[]{}, ""));
            } else {
                reportEvent(ConfigEvent.UNEXPECTED_CODE, StringDecoder.decode(new byte[]{}, ""));
            }
        } catch (Exception e) {
            LogUtils.e(e);
            reportEvent(ConfigEvent.PARSE_FAILED, StringDecoder.decode(new byte[]{}, ""));
        }
    }

    private void requestConfig() {
        // The offline path keeps any cached ad data in the mock, marks the fetch as successful,
        // and reports OFFLINE_MODE, which schedules no retry.
        if (GameConfig.isOfflineMode()) {
            LogUtils.i(StringDecoder.decode(new byte[]{}, ""));
            RemoteConfig mock = new RemoteConfig();
            if (latest != null) {
                mock.adData = latest.adData;
            }
            saveConfig(mock);
            latest = mock;
            data = mock;
            success = true;
            reportEvent(ConfigEvent.OFFLINE_MODE, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        LogUtils.i(StringDecoder.decode(new byte[]{}, "") + retry);
        retry++;
        JSONObject body = new JSONObject();
        body.put(StringDecoder.decode(new byte[]{}, ""), getDeviceId());
        body.put(StringDecoder.decode(new byte[]{}, ""), DensityUtils.getAppId());
        body.put(StringDecoder.decode(new byte[]{}, ""), DensityUtils.getAppVersion());
        ActivityTracker.track(StringDecoder.decode(new byte[]{}, "") + body.toJSONString());
        try {
            String encrypted = CryptoUtils.encrypt(body.toJSONString(), CryptoUtils.KEY, StringDecoder.decode(new byte[]{}, ""));
            // The same 2000 value is used for the read, write and connect timeouts.
            HttpUtils
                    .postString()
                    .url(urls.configUrl)
                    .content(encrypted)
                    .mediaType(MediaType.parse(StringDecoder.decode(new byte[]{}, "")))
                    .build()
                    .readTimeout(2000L)
                    .writeTimeout(2000L)
                    .connectTimeout(2000L)
                    .execute(callback);
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(e);
        }
    }

    public static String getDeviceId() {
        return DensityUtils.getString(AdPrefs.KEY_DEVICE_ID);
    }

    public static String getStoredFlag() {
        return DensityUtils.getString(AdPrefs.KEY_ID_FLAG);
    }

    public static boolean isFlagCleared() {
        return FLAG_CLEARED.equals(getStoredFlag());
    }

    public static void refresh() {
        LogUtils.d(StringDecoder.decode(new byte[]{}, ""));
        // The request is deferred until a device id is stored, because the request body includes
        // it.
        ensureDeviceId(getInstance()::requestConfig);
    }

    private void scheduleRetry() {
        // retry is checked after it has been incremented. Attempts 1 to 5 each schedule another
        // one on failure, and a failure at 6 stops the chain, so one refresh makes at most six
        // requests.
        if (retry <= 5) {
            TaskScheduler.postDelayed(this::requestConfig, 5);
        }
    }

    // Fetches and stores a device id first when none is stored; falls back to a GUID.
    private static void ensureDeviceId(final Runnable callback) {
        String cached = DensityUtils.getString(AdPrefs.KEY_DEVICE_ID);
        LogUtils.v(StringDecoder.decode(new byte[]{}, "") + cached);
        if (TextUtils.isEmpty(cached)) {
            DeviceIdFetcher helper = new DeviceIdFetcher();
            helper.fetch(App.getInstance(), new DeviceIdFetcher.Callback() {
                @Override
                public void onSuccess(String id) {
                    LogUtils.d(StringDecoder.decode(new byte[]{}, "") + id);
                    // The id and flag are stored before the callback runs, so requestConfig reads
                    // the new id through getDeviceId.
                    DensityUtils.putString(AdPrefs.KEY_DEVICE_ID, id);
                    DensityUtils.putString(AdPrefs.KEY_ID_FLAG, StringDecoder.decode(new byte[]{}, ""));
                    callback.run();
                }

                @Override
                public void onFailure(String identifier) {
                    LogUtils.w(StringDecoder.decode(new byte[]{}, "") + identifier);
                    // On failure a GUID with one substring removed is stored in place of the
                    // fetched id, and the flag is written as well.
                    String fallback = DeviceIdentifier.getGUID(App.getInstance()).replace(StringDecoder.decode(new byte[]{}, ""), "");
                    DensityUtils.putString(AdPrefs.KEY_DEVICE_ID, fallback);
                    DensityUtils.putString(AdPrefs.KEY_ID_FLAG, StringDecoder.decode(new byte[]{}, ""));
                    callback.run();
                }
            });
        } else {
            callback.run();
        }
    }

    /**
     * The instance is created on the first getInstance call, and its constructor reads assets
     * through App.getInstance, so App must be ready by then.
     */
    private static class Holder {
        private static final AdConfigManager INSTANCE = new AdConfigManager();
    }
}
