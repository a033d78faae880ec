/*
 * Sends a one-time device report in the background. start schedules reportIfAllowed through
 * TaskScheduler with a delay argument of 10. isReportAllowed skips the report when a stored
 * preference flag is set, when AdConfigManager reports its flag cleared, or when there is no
 * network. sendReport encrypts the device id, app version and a network type code, posts them to
 * reportUrl, and stores a true boolean preference when the decrypted reply has code 200. Failures
 * are only logged, and nothing here schedules another try.
 */
package com.jaltalor.analysis;

import com.StringDecoder;
import com.alibaba.fastjson.JSONObject;
import com.network.http.client.HttpUtils;
import com.network.http.client.callback.ResponseCallback;
import com.jaltalor.common.BaseResponse;
import com.jaltalor.common.CryptoUtils;
import com.jaltalor.common.DensityUtils;
import com.jaltalor.common.LogUtils;
import com.jaltalor.config.AdConfigManager;
import com.jaltalor.app.ActivityTracker;
import com.jaltalor.app.GameConfig;
import com.jaltalor.app.TaskScheduler;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

/**
 * 设备上报，流程是
 * 1.判断是否需要上报
 * 2.上报设备信息
 * 3.保存上报记录
 */
public final class DeviceReporter {
    private static final String reportUrl = StringDecoder.decode(new byte[]{}, "");

    private static final String prefKey = StringDecoder.decode(new byte[]{}, "");

    /*
     * 启动异步检测
     */
    public static void start() {
        TaskScheduler.schedule(DeviceReporter::reportIfAllowed, 10);
    }

    /**
     * 验证后发送设备上报
     */
    private static void reportIfAllowed() {
        if (isReportAllowed()) {
            sendReport();
        }
    }

    /**
     * 判断是否需要上报，已上报过则不再上报
     */
    private static boolean isReportAllowed() {
        // Checked first, so a device that has already reported makes no further checks or calls.
        if (DensityUtils.getBoolean(prefKey)) {
            return false;
        }

        if (AdConfigManager.isFlagCleared()) {
            return false;
        }

        // An offline device returns false here, and this path does not reschedule itself.
        return GameConfig.isNetworkAvailable();
    }

    /**
     * 发送一次性请求通知服务器
     */
    private static void sendReport() {
        JSONObject params = new JSONObject();
        params.put(StringDecoder.decode(new byte[]{}, ""), AdConfigManager.getDeviceId());
        params.put(StringDecoder.decode(new byte[]{}, ""), DensityUtils.getAppVersion());
        params.put(StringDecoder.decode(new byte[]{}, ""), getNetworkType());
        ActivityTracker.track(StringDecoder.decode(new byte[]{}, "") + params.toJSONString());

        try {
            // Only the encrypted text is sent, and the response is decrypted with the same key
            // before it is parsed.
            String encrypted = CryptoUtils.encrypt(params.toJSONString(), CryptoUtils.KEY, StringDecoder.decode(new byte[]{}, ""));
            HttpUtils.postString()
                    .url(reportUrl)
                    .content(encrypted)
                    .mediaType(MediaType.parse(StringDecoder.decode(new byte[]{}, "")))
                    .build()
                    .execute(new ResponseCallback() {
                        @Override
                        public void onError(Call call, Response response, Exception e, int id) {
                            LogUtils.e(response);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                String plain = CryptoUtils.decrypt(response, CryptoUtils.KEY, StringDecoder.decode(new byte[]{}, ""));
                                LogUtils.d(StringDecoder.decode(new byte[]{}, "") + plain);

                                BaseResponse baseResponse = DensityUtils.parseObject(plain, BaseResponse.class);
                                // Any code other than 200 leaves the preference unwritten.
                                if (baseResponse.code == 200) {
                                    DensityUtils.putBoolean(StringDecoder.decode(new byte[]{}, ""), true);
                                }
                            } catch (Exception e) {
                                LogUtils.e(e.toString());
                            }
                        }
                    });
        } catch (Exception e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * 获取上报时的网络信息
     */
    private static int getNetworkType() {
        // The checks run from fastest to slowest network, and the first match wins. 5G gives 5, 4G
        // gives 4, 3G gives 2, 2G gives 1 and anything else gives 0, so the codes for 3G and 2G
        // are not their generation numbers.
        if (GameConfig.is5G()) {
            return 5;
        }
        if (GameConfig.is4G()) {
            return 4;
        }
        if (GameConfig.is3G()) {
            return 2;
        }
        if (GameConfig.is2G()) {
            return 1;
        }
        return 0;
    }
}
