/*
 * Starts the Umeng analytics SDK for the Analysis interface, using the Umeng key from the server
 * URL configuration.
 */
package com.jaltalor.analysis;

import android.content.Context;

import com.StringDecoder;
import com.umeng.commonsdk.UMConfigure;
import com.jaltalor.common.LogUtils;
import com.jaltalor.config.AdConfigManager;
import com.jaltalor.config.ServerUrls;

public final class UMAnalysis implements Analysis {
    @Override
    public void init(Context context) {
        // The key read here is passed to both preInit and init.
        ServerUrls serverUrls = AdConfigManager.getAppData();
        //关闭IMEI、IMSI、ICCID采集
        UMConfigure.enableImeiCollection(false);
        // These switches are set before preInit, so the SDK's first setup already sees them.
        UMConfigure.enableImsiCollection(false);
        UMConfigure.enableIccidCollection(false);
        //U+ SDK预初始化
        UMConfigure.preInit(context, serverUrls.umengKey, StringDecoder.decode(new byte[]{}, ""));
        //U+ SDK初始化
        UMConfigure.init(context, serverUrls.umengKey, StringDecoder.decode(new byte[]{}, ""), UMConfigure.DEVICE_TYPE_PHONE, null);
        LogUtils.d(StringDecoder.decode(new byte[]{}, ""));
    }
}
