/*
 * Sends ad-slot state events to a configured URL as an encrypted POST body, switched on by a flag
 * from remote configuration. init() must run first because it copies the enable flag and the
 * report URL into static fields. Until then both public entry points return at once, since enabled
 * starts false. Each accepted call hands its work to TaskScheduler. sendReport then builds a JSON
 * object from the device, package, slot, event type, extra data and a timestamp, encrypts it with
 * CryptoUtils and posts it through HttpUtils. The outcome of the request is only logged.
 */
package com.jaltalor.analysis;

import com.StringDecoder;
import com.alibaba.fastjson.JSONObject;
import com.network.http.client.HttpUtils;
import com.network.http.client.callback.ResponseCallback;
import com.jaltalor.app.TaskScheduler;
import com.jaltalor.common.CryptoUtils;
import com.jaltalor.common.DensityUtils;
import com.jaltalor.common.LogUtils;
import com.jaltalor.config.AdConfigManager;
import com.jaltalor.config.ConfigUpdater;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

/**
 * 广告状态上报
 *
 * 上报广告状态事件到服务器
 */
public final class AdStateReporter {

    // 是否启用，默认关闭
    private static boolean enabled = false;

    // 上报地址
    private static String reportUrl = "";

    /**
     * 初始化
     */
    public static void init() {
        // Only the value 1 turns reporting on; any other value, including 0, leaves it off.
        enabled = (ConfigUpdater.AdSlotInfo.stateReportEnabled == 1);
        // The URL is read once here, so a later change to the app data takes effect only when
        // init() runs again.
        reportUrl = AdConfigManager.getAppData().adStateReportUrl;
    }

    /**
     * 上报广告状态事件（异步）
     */
    public static void report(final String slotId, final AnalysisEvent event) {
        // The flag is checked on the caller's thread, so a disabled report never reaches the
        // scheduler.
        if (!enabled) {
            return;
        }
        // The network work moves off the calling thread; slotId and event are final so that the
        // task sees the values that were passed in.
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                reportNow(slotId, event);
            }
        });
    }

    /**
     * 立即上报
     */
    private static void reportNow(String slotId, AnalysisEvent event) {
        // A plain report passes "" as the extra data, so both entry points build the same set of
        // fields.
        sendReport(slotId, event, "");
    }

    /**
     * 带额外数据的上报
     */
    public static void reportWithExtra(final String slotId, final AnalysisEvent event, final String extraData) {
        if (!enabled) {
            return;
        }
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                reportWithExtraAsync(slotId, event, extraData);
            }
        });
    }

    /**
     * 带额外数据的异步上报
     */
    private static void reportWithExtraAsync(String slotId, AnalysisEvent event, String extraData) {
        sendReport(slotId, event, extraData);
    }

    /**
     * 发送上报请求
     */
    private static void sendReport(String slotId, AnalysisEvent event, String extraData) {
        JSONObject jsonObject = new JSONObject();

        // 设备ID
        String deviceId = AdConfigManager.getDeviceId();
        String deviceIdKey = StringDecoder.decode(new byte[]{}, "");
        jsonObject.put(deviceIdKey, deviceId);

        // 包名版本
        String packageVersion = DensityUtils.getAppInfo();
        String packageVersionKey = StringDecoder.decode(
                new byte[]{}, "");
        jsonObject.put(packageVersionKey, packageVersion);

        // 广告位ID
        String slotIdKey = StringDecoder.decode(new byte[]{}, "");
        jsonObject.put(slotIdKey, slotId);

        // 事件类型
        int eventType = event.type;
        String eventTypeKey = StringDecoder.decode(new byte[]{}, "");
        jsonObject.put(eventTypeKey, eventType);

        // 额外参数
        String extraDataKey = StringDecoder.decode(
                new byte[]{}, "");
        jsonObject.put(extraDataKey, extraData);

        // 上报时间
        String reportTimeKey = StringDecoder.decode(
                new byte[]{}, "");
        jsonObject.put(reportTimeKey, DensityUtils.getTimestamp());

        // The plain payload is logged before it is encrypted.
        String logMessage = StringDecoder.decode(new byte[]{}, "") + jsonObject.toJSONString();
        LogUtils.d(logMessage);

        // Encryption and request building are wrapped so that a failure is only logged and the
        // report is dropped, with no retry.
        try {
            // 加密请求体
            String adSlotKey = StringDecoder.decode(new byte[]{}, "");
            // The JSON text is encrypted with the shared CryptoUtils.KEY together with a second
            // decoded value.
            String encryptedString = CryptoUtils.encrypt(jsonObject.toJSONString(),
                    CryptoUtils.KEY,
                    adSlotKey);

            // POST 请求
            String contentType = StringDecoder.decode(new byte[]{}, "");
            // HttpUtils sends the request asynchronously, and both callbacks only log, so the
            // server's reply changes no state in this class.
            HttpUtils.postString().url(reportUrl)
                    .content(encryptedString)
                    .mediaType(MediaType.parse(contentType))
                    .build()
                    .execute(new ResponseCallback() {
                        @Override
                        public void onError(Call call, Response response, Exception e, int notifyType) {
                            LogUtils.e(StringDecoder.decode(new byte[]{}, "") + e);
                        }

                        @Override
                        public void onResponse(String s, int i) {
                            LogUtils.d(StringDecoder.decode(new byte[]{}, "") + s);
                        }
                    });

        } catch (Exception e) {
            String errorMessage = StringDecoder.decode(new byte[]{}, "") + e;
            LogUtils.e(errorMessage);
        }
    }
}
