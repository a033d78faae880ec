/*
 * Reports a one-time ad activation for the app through two chained HTTP calls. tryActivate queues
 * attemptActivation on TaskScheduler. Once the call count reaches the configured threshold, it
 * fetches a token and advertiser id from the app's activation URL with an encrypted body, then
 * posts a plain JSON event to a URL built from those two values. Static volatile fields hold the
 * configuration, the token from setAccessToken, and a requestInFlight flag that blocks overlapping
 * runs until a callback or error clears it. loadConfig must run before tryActivate, because
 * enabled starts false and appId and maxAttempts are only set there.
 */
package com.jaltalor.analysis;

import android.text.TextUtils;

import com.StringDecoder;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.network.http.client.HttpUtils;
import com.network.http.client.callback.ResponseCallback;
import com.jaltalor.ad.AdPrefs;
import com.jaltalor.common.CryptoUtils;
import com.jaltalor.common.DensityUtils;
import com.jaltalor.common.LogUtils;
import com.jaltalor.config.AdConfigManager;
import com.jaltalor.config.ConfigUpdater;
import com.jaltalor.app.ActivityTracker;
import com.jaltalor.app.TaskScheduler;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

/**
 * 广告激活上报
 */
public final class AdActivator {
    /**
     * Gate for tryActivate. loadConfig sets it, and it is cleared for the rest of the process once
     * activation is recorded or no app id is configured.
     */
    private static volatile boolean enabled = false;
    /**
     * Counts the attemptActivation calls that pass the early checks. It is never reset here, so
     * once it reaches maxAttempts every later call goes on to send a request.
     */
    private static final AtomicInteger attemptCounter = new AtomicInteger();
    private static volatile String appId;
    private static volatile int maxAttempts;
    private static volatile String accessToken;
    /**
     * True from the moment a token request starts until the last step of the chain finishes or
     * fails. Each error path resets it so that a later call can retry.
     */
    private static volatile boolean requestInFlight = false;


    /**
     * 初始化配置信息
     */
    public static void loadConfig() {
        appId = ConfigUpdater.AdSlotInfo.dataSource;
        maxAttempts = ConfigUpdater.AdSlotInfo.activationAttempts;

        // A threshold of zero or less turns activation off entirely.
        enabled = maxAttempts > 0;
    }


    public static void setAccessToken(String token) {
        accessToken = token;
    }

    public static void tryActivate() {
        if (!enabled) return;
        // Runs the checks and requests off the caller's thread.
        TaskScheduler.execute(AdActivator::attemptActivation);
    }

    private static void attemptActivation() {
        // Drops this call without counting it while an earlier chain is still running.
        if (requestInFlight) return;

        // reportEvent stores this flag after a success, so once it is set every later call stops
        // here and switches activation off.
        if (DensityUtils.getBoolean(AdPrefs.KEY_ACTIVATED)) {
            enabled = false;
            ActivityTracker.track(StringDecoder.decode(new byte[]{}, ""));
            return;
        }

        if (TextUtils.isEmpty(appId)) {
            enabled = false;
            ActivityTracker.track(StringDecoder.decode(new byte[]{}, ""));
            return;
        }

        // Example with maxAttempts 3: the first two calls log and return, and the third sees 3 < 3
        // as false and sends the request.
        int currentAttempt = attemptCounter.incrementAndGet();
        if (currentAttempt < maxAttempts) {
            ActivityTracker.track(String.format(Locale.getDefault(), StringDecoder.decode(new byte[]{}, ""), attemptCounter.get(), maxAttempts));
            return;
        }

        // Set before the request starts, so a queued call that arrives during the network round
        // trip returns at the in-flight check.
        requestInFlight = true;
        requestAdvertiserToken();
    }


    /**
     * 获取广告框架所需的accessToken
     * 服务端获取
     */
    private static void requestAdvertiserToken() {
        JSONObject params = new JSONObject();
        params.put(StringDecoder.decode(new byte[]{}, ""), AdConfigManager.getDeviceId());
        params.put(StringDecoder.decode(new byte[]{}, ""), DensityUtils.getAppVersion());
        params.put(StringDecoder.decode(new byte[]{}, ""), DensityUtils.getPackageName());
        ActivityTracker.track(StringDecoder.decode(new byte[]{}, "") + params.toJSONString());

        try {
            // Only the token request body is encrypted. The later event body goes out as plain
            // JSON.
            String encrypted = CryptoUtils.encrypt(params.toJSONString(), CryptoUtils.KEY, StringDecoder.decode(new byte[]{}, ""));
            LogUtils.i(StringDecoder.decode(new byte[]{}, "") + encrypted);

            HttpUtils.postString()
                    .url(AdConfigManager.getAppData().adActiveUrl)
                    .content(encrypted)
                    .mediaType(MediaType.parse(StringDecoder.decode(new byte[]{}, "")))
                    .build()
                    .execute(new ResponseCallback() {
                        @Override
                        public void onError(Call call, Response response, Exception e, int id) {
                            requestInFlight = false;
                            LogUtils.e(response);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                String plain = CryptoUtils.decrypt(response, CryptoUtils.KEY, StringDecoder.decode(new byte[]{}, ""));
                                LogUtils.w(StringDecoder.decode(new byte[]{}, ""));

                                AdTokenResponse tokenResponse = DensityUtils.parseObject(plain, AdTokenResponse.class);
                                // The server's token becomes reportEvent's first argument and the
                                // advertiser id its second. requestInFlight stays set here, and
                                // reportEvent clears it on every exit.
                                reportEvent(tokenResponse.accessToken, tokenResponse.advertiserId);
                            } catch (Exception e) {
                                requestInFlight = false;
                                LogUtils.e(e.toString());
                            }
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            requestInFlight = false;
            LogUtils.e(e.toString());

        }
    }

    /**
     * Both arguments only fill the URL template. The static accessToken from setAccessToken is a
     * separate value that goes inside the event object.
     */
    private static void reportEvent(String eventType, String eventValue) {
        if (TextUtils.isEmpty(eventType) || TextUtils.isEmpty(eventValue)) {
            LogUtils.e(StringDecoder.decode(new byte[]{}, "") + eventType + StringDecoder.decode(new byte[]{}, "") + eventValue);
            requestInFlight = false;
            return;
        }
        // Without a token set through setAccessToken the event cannot be built, so the chain ends
        // here and a later tryActivate may retry.
        if (TextUtils.isEmpty(accessToken)) {
            LogUtils.e(StringDecoder.decode(new byte[]{}, ""));
            requestInFlight = false;
            return;
        }

        JSONObject params = new JSONObject();
        params.put(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
        params.put(StringDecoder.decode(new byte[]{}, ""), appId);
        params.put(StringDecoder.decode(new byte[]{}, ""), DensityUtils.getAppVersion());

        // The body carries a single-element events array holding the stored flag, device id,
        // access token and the current time.
        JSONArray eventsArray = new JSONArray();
        JSONObject eventObj = new JSONObject();
        eventObj.put(StringDecoder.decode(new byte[]{}, ""), AdConfigManager.getStoredFlag());
        eventObj.put(StringDecoder.decode(new byte[]{}, ""), AdConfigManager.getDeviceId());
        eventObj.put(StringDecoder.decode(new byte[]{}, ""), accessToken);
        eventObj.put(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
        eventObj.put(StringDecoder.decode(new byte[]{}, ""), System.currentTimeMillis());
        eventsArray.add(eventObj);
        params.put(StringDecoder.decode(new byte[]{}, ""), eventsArray);
        LogUtils.i(StringDecoder.decode(new byte[]{}, "") + params.toJSONString());

        String method = StringDecoder.decode(new byte[]{}, "");
        // Each request gets a fresh random nonce, with a pattern replace applied to the UUID text
        // before it goes into the URL.
        String nonce = UUID.randomUUID().toString().replaceAll(StringDecoder.decode(new byte[]{}, ""), "");
        long timestamp = System.currentTimeMillis();
        // The template arguments, in order, are the method, the server token, the timestamp, the
        // nonce and the advertiser id. This timestamp is read separately from the event's time, so
        // the two may differ by a few milliseconds.
        String url = String.format(
                Locale.getDefault(),
                StringDecoder.decode(new byte[]{}, ""),
                method, eventType, timestamp, nonce, eventValue
        );

        try {
            String body = params.toJSONString();
            LogUtils.i(StringDecoder.decode(new byte[]{}, "") + body);

            HttpUtils.postString()
                    .url(url)
                    .content(body)
                    .addHeader(StringDecoder.decode(new byte[]{}, ""),
                            StringDecoder.decode(new byte[]{}, ""))
                    .build()
                    .execute(new ResponseCallback() {
                        @Override
                        public void onError(Call call, Response response, Exception e, int id) {
                            requestInFlight = false;
                            LogUtils.e(e);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtils.w(StringDecoder.decode(new byte[]{}, "") + response);
                            AdTokenResponse tokenResponse = DensityUtils.parseObject(response, AdTokenResponse.class);
                            // Only code 0 counts as success. Any other code logs the server
                            // message and leaves the activated flag unset, so a later call can try
                            // again.
                            if (tokenResponse.code == 0) {
                                ActivityTracker.track(StringDecoder.decode(new byte[]{}, ""));
                                DensityUtils.putBoolean(AdPrefs.KEY_ACTIVATED, true);
                            } else {
                                LogUtils.e(tokenResponse.message);
                            }
                            requestInFlight = false;
                        }
                    });
        } catch (Exception e) {
            requestInFlight = false;
            LogUtils.e(e);
        }
    }
}
