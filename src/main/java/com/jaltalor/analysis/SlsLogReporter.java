/*
 * Sends analytics events to an Alibaba Cloud SLS log store through the SLS Android producer
 * client, which signs in with a temporary security token fetched from a server. init() reads the
 * enable flag, restores a cached token, builds the client and checks the token. After that, each
 * report runs on TaskScheduler, checks the token again and adds one log entry. When the token has
 * expired, a background fetch posts the encrypted package name, then decrypts and caches the
 * reply, records the server clock offset and pushes the new credentials into the producer config.
 * Static volatile fields hold the token, the offset and the flags that mark a running fetch and an
 * applied token.
 */
package com.jaltalor.analysis;

import android.content.Context;
import android.text.TextUtils;

import com.StringDecoder;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerCallback;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;
import com.network.http.client.HttpUtils;
import com.network.http.client.callback.ResponseCallback;
import com.jaltalor.app.TaskScheduler;
import com.jaltalor.common.CryptoUtils;
import com.jaltalor.common.DensityUtils;
import com.jaltalor.common.LogUtils;
import com.jaltalor.config.AdConfigManager;
import com.jaltalor.config.ConfigUpdater;
import com.jaltalor.game.App;

import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

/**
 * SLS 日志上报
 *
 * 使用阿里云 SLS Android Producer SDK 上报事件
 */
public final class SlsLogReporter {

    /**
     * Project, endpoint and log store are decoded once, when the class loads, and are passed to
     * every LogProducerConfig.
     */
    private static final String project =
            StringDecoder.decode(new byte[]{}, "");
    private static final String endpoint =
            StringDecoder.decode(new byte[]{}, "");
    private static final String logStore =
            StringDecoder.decode(new byte[]{}, "");

    /**
     * The client is created lazily by initClient and held strongly, but the config is held only
     * through a weak reference, so initClient rebuilds both once the config has been collected.
     */
    private static LogProducerClient client;
    private static WeakReference<LogProducerConfig> configRef = new WeakReference<>(null);

    /**
     * fetchInProgress is set when a token request starts and is cleared on each error path and
     * after the response has been handled.
     */
    private static volatile boolean fetchInProgress = false;
    /**
     * tokenApplied records whether the current token has been pushed into the config. It is
     * cleared when a config is built, when a cached token is loaded and when the token is found
     * expired.
     */
    private static volatile boolean tokenApplied = false;
    private static volatile boolean enabled = false;
    private static volatile TokenResponse tokenResponse = new TokenResponse();
    /**
     * The number of seconds the device clock runs ahead of the server clock; it stays 0 until a
     * token response arrives.
     */
    private static volatile long serverTimeOffsetSeconds = 0;

    /**
     * 初始化
     */
    public static void init() {
        // 默认是关闭的
        enabled = (ConfigUpdater.AdSlotInfo.slsLogEnabled == 1);
        // Order matters here: the cached token is loaded first so that buildConfig starts with
        // those credentials, and ensureToken then either applies them or starts a fetch.
        if (enabled) {
            loadCachedToken();
            initClient();
            ensureToken();
        }
    }

    /**
     * 上报事件（异步）
     */
    public static void report(final AnalyticsEvent event, final AnalyticsStage stage) {
        if (!enabled) {
            return;
        }
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                reportAsync(event, stage);
            }
        });
    }

    /**
     * 异步上报
     */
    private static void reportAsync(final AnalyticsEvent event, final AnalyticsStage stage) {
        reportIfReady(event, stage);
    }

    /**
     * 确保 token 有效后上报
     */
    private static void reportIfReady(AnalyticsEvent event, AnalyticsStage stage) {
        // The token is checked before every log, but any fetch this starts runs in the background,
        // so this log goes out with the credentials the config already holds.
        ensureToken();
        sendLog(event, stage);
    }

    /**
     * 检查 token 是否过期
     */
    private static boolean isTokenExpired() {
        // Expiration is stored in seconds and compared in milliseconds on server time: an
        // expiration of 5000 expires once the corrected time passes 5,000,000 ms.
        long nowMillis = currentServerTimeMillis();
        long expireMillis = tokenResponse.token.expiration * 1000L;
        return nowMillis > expireMillis;
    }

    /**
     * 确保 token 有效
     */
    private static void ensureToken() {
        // An expired token clears tokenApplied, so the applySecurityToken call after a successful
        // fetch resets the credentials.
        if (isTokenExpired()) {
            tokenApplied = false;
            fetchTokenAsync();
        } else {
            applySecurityToken();
        }
    }

    /**
     * 应用安全令牌到 client
     */
    private static void applySecurityToken() {
        // initClient first rebuilds the client and config if the weakly held config was collected.
        // A rebuilt config already carries the current token but leaves tokenApplied false, so the
        // token is reset once more here.
        initClient();
        if (!tokenApplied) {
            String msg = StringDecoder.decode(new byte[]{}, "");
            LogUtils.d(msg);
            LogProducerConfig config = configRef.get();
            // If the config is gone, tokenApplied stays false and the reset is tried again on a
            // later call.
            if (config != null) {
                SecurityToken token = tokenResponse.token;
                config.resetSecurityToken(
                        token.accessKeyId,
                        token.accessKeySecret,
                        token.securityToken
                );
                tokenApplied = true;
            }
        }
    }

    /**
     * 初始化客户端
     */
    private static void initClient() {
        // A client on its own is not enough, because the token cannot be reset without a live
        // config, so the two are rebuilt together.
        if (client != null && configRef.get() != null) {
            return;
        }
        try {
            // The flag is cleared before building, so a failure leaves it false and a later call
            // tries again.
            tokenApplied = false;
            LogProducerConfig config = buildConfig();
            LogProducerCallback callback = (resultCode, requestId, errorMessage, logBytes, compressedBytes) ->
                    onNativeLog(resultCode, requestId, errorMessage, logBytes, compressedBytes);
            client = new LogProducerClient(config, callback);
            configRef.clear();
            configRef = new WeakReference<>(config);
        } catch (Exception e) {
            String msg = StringDecoder.decode(new byte[]{}, "") + e;
            LogUtils.e(msg);
        }
    }

    /**
     * 日志发送回调
     */
    private static void onNativeLog(int resultCode, String requestId, String errorMessage, int logBytes, int compressedBytes) {
        // Only the result code, request id and error message from the producer are logged; the
        // byte counts are ignored.
        String msg = StringDecoder.decode(new byte[]{}, "")
                + resultCode
                + StringDecoder.decode(new byte[]{}, "")
                + requestId
                + StringDecoder.decode(new byte[]{}, "")
                + errorMessage;
        LogUtils.d(msg);
    }

    /**
     * 构建配置
     */
    private static LogProducerConfig buildConfig() throws LogProducerException {
        Context context = App.getInstance();
        LogProducerConfig config = new LogProducerConfig(context, project, endpoint, logStore);
        // Two SLS producer options: 1 turns on dropping of delayed logs, and 0 keeps logs that
        // were rejected as unauthorized instead of discarding them.
        config.setDropDelayLog(1);
        config.setDropUnauthorizedLog(0);
        // The config is built with whatever token is in memory at that moment, whether it came
        // from the cache or from a fetch.
        SecurityToken token = tokenResponse.token;
        config.resetSecurityToken(
                token.accessKeyId,
                token.accessKeySecret,
                token.securityToken
        );
        return config;
    }

    /**
     * 发送日志
     */
    private static void sendLog(AnalyticsEvent event, AnalyticsStage stage) {
        Log log = new Log();

        // 设备信息
        String deviceId = AdConfigManager.getDeviceId();
        String deviceIdKey = StringDecoder.decode(
                new byte[]{}, "");
        log.putContent(deviceIdKey, deviceId);

        // 包名版本
        String packageVersion = DensityUtils.getAppInfo();
        String packageVersionKey = StringDecoder.decode(
                new byte[]{}, "");
        log.putContent(packageVersionKey, packageVersion);

        // 事件名称
        String eventName = event.name;
        String eventNameKey = StringDecoder.decode(new byte[]{}, "");
        log.putContent(eventNameKey, eventName);

        // 事件阶段
        String eventStage = stage.value;
        String eventStageKey = StringDecoder.decode(new byte[]{}, "");
        log.putContent(eventStageKey, eventStage);

        // 上报时间
        long reportTimeMillis = currentServerTimeMillis();
        String reportTimeKey = StringDecoder.decode(
                new byte[]{}, "");
        log.putContent(reportTimeKey, reportTimeMillis);

        // 发送日志
        if (client != null) {
            client.addLog(log);
        }
    }

    /**
     * 当前时间戳（秒）
     */
    private static long nowSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * 当前服务器时间（毫秒）
     */
    private static long currentServerTimeMillis() {
        // With an offset of 30 s (device ahead), a device reading of 100,000 ms gives 70,000 ms of
        // server time; a negative offset moves the time forward.
        return System.currentTimeMillis() - serverTimeOffsetSeconds * 1000L;
    }

    /**
     * 异步获取 token
     */
    private static void fetchTokenAsync() {
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                fetchToken();
            }
        });
    }

    /**
     * 获取 token
     */
    private static void fetchToken() {
        // While a request is outstanding, later calls return here; the flag is cleared in onError,
        // in the catch below, or after the response has been handled.
        if (fetchInProgress) {
            return;
        }

        fetchInProgress = true;

        // 拼接请求数据
        JSONObject jsonObject = new JSONObject();
        String packageNameKey = StringDecoder.decode(new byte[]{}, "");
        String packageName = DensityUtils.getAppInfo();
        jsonObject.put(packageNameKey, packageName);

        String logJson = StringDecoder.decode(new byte[]{}, "") + jsonObject.toJSONString();
        LogUtils.d(logJson);
        try {
            // 加密处理
            String tokenKey = StringDecoder.decode(new byte[]{}, "");
            String encryptedString = CryptoUtils.encrypt(jsonObject.toJSONString(),
                    CryptoUtils.KEY,
                    tokenKey);

            // Post 请求
            String contentType = StringDecoder.decode(new byte[]{}, "");
            // The token URL is read from the app data on every fetch rather than being kept in a
            // field.
            HttpUtils.postString().url(AdConfigManager.getAppData().slsTokenUrl)
                    .content(encryptedString)
                    .mediaType(MediaType.parse(contentType))
                    .build()
                    .execute(new ResponseCallback() {
                @Override
                public void onError(Call call, Response response, Exception e, int notifyType) {
                    fetchInProgress = false;
                    LogUtils.e(StringDecoder.decode(new byte[]{}, "") + e);
                }

                private void handleToken(String responseString) {
                    handleTokenResponse(responseString);
                }

                @Override
                public void onResponse(final String responseString, int param) {
                    // The response is decrypted and parsed on TaskScheduler rather than in the
                    // HTTP callback, and fetchInProgress stays set until that work has finished.
                    TaskScheduler.execute(new Runnable() {
                        @Override
                        public void run() {
                            handleToken(responseString);
                        }
                    });
                }
            });

        } catch (Exception e) {
            fetchInProgress = false;
            String errorLog = StringDecoder.decode(new byte[]{}, "") + e;
            LogUtils.e(errorLog);
        }
    }

    /**
     * 处理 token 响应
     */
    private static void handleTokenResponse(String encryptString) {
        try {

            String tokenKey = StringDecoder.decode(new byte[]{}, "");
            String decryptString = CryptoUtils.decrypt(encryptString, CryptoUtils.KEY, tokenKey);
            LogUtils.i(StringDecoder.decode(new byte[]{}, ""));

            // 解析 token
            TokenResponse tokenResponse = DensityUtils.parseObject(decryptString, TokenResponse.class);
            // Only code 200 replaces the token. Any other code keeps the old token, and the
            // finally block clears the flag so that the next expiry check fetches again.
            if (tokenResponse.code == 200) {
                // 缓存并更新内存
                cacheToken(tokenResponse);
                SlsLogReporter.tokenResponse = tokenResponse;
                // Example: if the device reads 1,000 s and the server reports 940 s, the offset is
                // 60, so currentServerTimeMillis subtracts 60,000 ms.
                serverTimeOffsetSeconds = nowSeconds() - tokenResponse.serverTime;
                String msg = StringDecoder.decode(new byte[]{10, 2, 89, 82, 15, 85, 48, 6, 68, 70, 12, 94, 17, 6, 27, 22, 16, 99, 7, 17, 65, 83, 17, 100, 11, 14, 82, 113, 2, 64, 66, 94, 23}, "") + serverTimeOffsetSeconds;
                LogUtils.e(msg);

                // token 变化后重新应用
                applySecurityToken();
                fetchInProgress = false;
            }
        } catch (Exception e) {
            // Decryption or parse failures are logged as warnings, and the token in memory is left
            // unchanged.
            LogUtils.w(StringDecoder.decode(new byte[]{}, ""), e);
        } finally {
            // The finally block clears the flag on every outcome, including non-200 codes and
            // exceptions.
            fetchInProgress = false;
        }
    }

    /**
     * 从缓存加载 token
     */
    private static void loadCachedToken() {
        // The flag is cleared because a token loaded here has not yet been pushed into any config.
        tokenApplied = false;
        String cacheToken = DensityUtils.loadTokenCache();
        String msg = StringDecoder.decode(new byte[]{}, "");
        LogUtils.w(msg);
        // A missing or empty cache, or one that parses to null, keeps the TokenResponse already in
        // memory.
        if (!TextUtils.isEmpty(cacheToken)) {
            TokenResponse cached = DensityUtils.parseObject(cacheToken, TokenResponse.class);
            if (cached != null) {
                tokenResponse = cached;
            }
        }
    }

    /**
     * 缓存 token
     */
    private static void cacheToken(TokenResponse response) {
        // The whole response, code and serverTime included, is cached as JSON so that
        // loadCachedToken can restore it with the same parser.
        String json = JSONObject.toJSONString(response);
        DensityUtils.saveTokenCache(json);
    }
}
