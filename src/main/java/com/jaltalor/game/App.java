/*
 * Application entry point that keeps a static instance, starts activity tracking and records the
 * screen size at creation. Everything else waits for start. start subscribes to the config
 * manager, asks it to refresh, and brings up the ad platform, analytics and device reporting. Each
 * config result then flows through the listener into applyConfig, which updates settings,
 * reinitialises the reporters, schedules a login-policy refresh and hands ad slot ids to the
 * pools. An ad-data change alone only redistributes the slot ids.
 */
package com.jaltalor.game;

import android.app.Application;
import android.util.DisplayMetrics;

import com.jaltalor.ad.policy.BannerPool;
import com.jaltalor.ad.policy.DefaultPolicy;
import com.jaltalor.ad.policy.OpenRule;
import com.jaltalor.ad.policy.SimpleRule;
import com.jaltalor.ad.policy.SplashPool;
import com.jaltalor.ad.policy.StrictRule;
import com.jaltalor.ad.policy.TextRule;
import com.jaltalor.analysis.AdActivator;
import com.jaltalor.analysis.AdStateReporter;
import com.jaltalor.analysis.DeviceReporter;
import com.jaltalor.analysis.SlsLogReporter;
import com.jaltalor.analysis.UMAnalysis;
import com.jaltalor.app.ActivityTracker;
import com.jaltalor.app.TaskScheduler;
import com.jaltalor.config.AdConfigManager;
import com.jaltalor.config.AdTokenResponse;
import com.jaltalor.config.ConfigEvent;
import com.jaltalor.config.ConfigListener;
import com.jaltalor.config.ConfigUpdater;
import com.jaltalor.config.RemoteConfig;
import com.jaltalor.display.ScreenInfo;
import com.jaltalor.platform.AdInitializer;
import com.jaltalor.platform.VivoAccountManager;

public class App extends Application {
    private static App instance;
    private boolean started;

    /**
     * Offline mode applies whatever config the manager currently holds; every other event kind is
     * ignored here.
     */
    private final ConfigListener configListener = new ConfigListener() {
        @Override
        public void onEvent(ConfigEvent event, String message) {
            if (event == ConfigEvent.OFFLINE_MODE) {
                applyConfig(AdConfigManager.getCurrentConfig());
            }
        }

        @Override
        public void onConfigLoaded(RemoteConfig config) {
            applyConfig(config);
        }

        @Override
        public void onAdDataChanged() {
            setPoolSources();
        }

        @Override
        public void onConfigChanged(RemoteConfig config) {
            applyConfig(config);
        }
    };

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, because helpers such as the preference and network checks
        // reach the app through getInstance.
        instance = this;
        ActivityTracker.attach(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        ScreenInfo.width = metrics.widthPixels;
        ScreenInfo.height = metrics.heightPixels;
    }

    /**
     * 用户同意协议后启动各模块
     */
    public void start() {
        // The flag makes the setup run once per App instance; later calls return at once.
        if (started) {
            return;
        }
        started = true;
        // The listener is added before refresh so that a result delivered by the refresh is not
        // missed.
        AdConfigManager.addListener(configListener);
        AdConfigManager.refresh();
        AdInitializer.init();
        new UMAnalysis().init(this);
        DeviceReporter.start();
    }

    private void applyConfig(RemoteConfig config) {
        ConfigUpdater.update(config);
        AdActivator.loadConfig();
        AdStateReporter.init();
        SlsLogReporter.init();
        // 登录策略需要界面：等当前界面启动完成后再刷新
        TaskScheduler.post(VivoAccountManager::refreshLoginPolicy);
        setPoolSources();
    }

    /**
     * 把配置中的广告位 ID 交给各广告池
     */
    private static void setPoolSources() {
        // Each pool or rule receives one slot id field of the current ad data, so a changed list
        // takes effect on the next call.
        AdTokenResponse ids = AdConfigManager.getAdData();
        BannerPool.getInstance().setSources(ids.kpIds);
        SplashPool.getInstance().setSources(ids.hfIds);
        OpenRule.getInstance().setSources(ids.cpIds);
        SimpleRule.getInstance().setSources(ids.qpIds);
        TextRule.getInstance().setSources(ids.jlIds);
        StrictRule.getInstance().setSources(ids.ysIds);
        DefaultPolicy.getInstance().setSources(ids.xftbIds);
    }
}
