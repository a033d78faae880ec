/*
 * Starts the vivo ad SDK when ads are enabled, building an ad config whose custom controller
 * answers the SDK's privacy questions each time the SDK asks them. init is the public entry and
 * initAds does the work: it reads the media id from AdConfigManager's app data and registers a
 * callback that records success in a shared flag. Location and external-storage answers depend on
 * runtime permissions of the activity the tracker reports as current, and the app-list answer
 * comes from the tracker. Every other answer is fixed.
 */
package com.jaltalor.platform;

import com.StringDecoder;
import com.jaltalor.app.ActivityTracker;
import com.jaltalor.app.GameConfig;
import com.jaltalor.common.LogUtils;
import com.jaltalor.common.PermissionUtils;
import com.jaltalor.config.AdConfigManager;
import com.jaltalor.game.App;
import com.vivo.mobilead.manager.VInitCallback;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.model.VCustomController;
import com.vivo.mobilead.model.VLocation;
import com.vivo.mobilead.unified.base.VivoAdError;

/**
 * 广告初始化类
 */
public final class AdInitializer {
    /**
     * Written only by the SDK's success callback, which may run on a thread other than the
     * caller's, so volatile makes the update visible to readers. It stays false after a failed
     * init.
     */
    private static volatile boolean adInitialized;

    /**
     * Returns at once when GameConfig.adEnabled is false, so the SDK is never touched in that
     * case.
     */
    public static void init() {
        if (!GameConfig.adEnabled) {
            return;
        }
        initAds();
    }

    private static void initAds() {
        LogUtils.w(StringDecoder.decode(new byte[]{}, ""));
        // The media id is read from AdConfigManager's app data at the moment of this call, not
        // later.
        VAdConfig config = new VAdConfig.Builder()
                .setMediaId(AdConfigManager.getAppData().mediaId)
                .setDebug(false)
                .setCustomController(new VCustomController() {
                    @Override
                    public boolean isCanUseLocation() {
                        // Evaluated on each SDK query against the activity current at that moment,
                        // so the answer can change once the user grants the permission.
                        return PermissionUtils.hasPermission(ActivityTracker.getCurrentActivity(), StringDecoder.decode(new byte[]{}, ""));
                    }

                    @Override
                    public boolean isCanUseApplist() {
                        return ActivityTracker.canUseAppList();
                    }

                    @Override
                    public boolean isCanUseWriteExternal() {
                        return PermissionUtils.hasPermission(ActivityTracker.getCurrentActivity(), StringDecoder.decode(new byte[]{}, ""));
                    }

                    // Phone state, MAC and IMEI are always refused or absent, while Android ID and
                    // IP are always allowed. Only the location, app-list and external-storage
                    // answers vary at runtime.
                    @Override
                    public boolean isCanUsePhoneState() {
                        return false;
                    }

                    @Override
                    public String getImei() {
                        return null;
                    }

                    @Override
                    public boolean isCanUseAndroidId() {
                        return true;
                    }

                    // Returning null means the app supplies no location of its own to the SDK.
                    @Override
                    public VLocation getLocation() {
                        return null;
                    }

                    @Override
                    public boolean isCanUseMac() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseIp() {
                        return true;
                    }
                })
                .build();

        VivoAdManager.getInstance().init(App.getInstance(), config, new VInitCallback() {
            @Override
            public void suceess() {
                LogUtils.i(StringDecoder.decode(new byte[]{}, ""));
                adInitialized = true;
            }

            @Override
            public void failed(VivoAdError vivoAdError) {
                // A failure only logs the SDK error and leaves adInitialized false; nothing here
                // retries the init.
                LogUtils.i(StringDecoder.decode(new byte[]{}, "") + vivoAdError);
            }
        });
    }
}
