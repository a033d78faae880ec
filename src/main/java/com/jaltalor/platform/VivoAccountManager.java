/*
 * Decides whether and when to start the vivo union SDK and prompt login, based on the consent
 * version and how often the privacy prompt has been shown. refreshLoginPolicy and retryLogin post
 * initSdkAndLogin to TaskScheduler. initSdk reports privacy agreement, requests the channel token
 * and registers account callbacks. login starts an SDK login unless one is pending, the user is
 * already in, or login is skipped. Logout and cancel callbacks queue a single delayed retry. Five
 * volatile flags are shared between callers, scheduled tasks and SDK callbacks.
 */
package com.jaltalor.platform;

import android.app.Activity;
import android.widget.Toast;

import com.StringDecoder;
import com.jaltalor.ad.AdPrefs;
import com.jaltalor.analysis.AdActivator;
import com.jaltalor.app.ActivityTracker;
import com.jaltalor.app.GameConfig;
import com.jaltalor.app.TaskScheduler;
import com.jaltalor.common.DensityUtils;
import com.jaltalor.common.LogUtils;
import com.jaltalor.config.AdConfigManager;
import com.jaltalor.config.ConfigUpdater;
import com.jaltalor.game.App;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

/**
 * vivo 账号登录逻辑管理
 */
public final class VivoAccountManager {
    /**
     * Starts true. It becomes false through consent policy or a successful login, and true again
     * on logout, cancel or retryLogin.
     */
    private static volatile boolean loginAllowed = true;
    /**
     * True while an SDK login request is in flight, which blocks duplicate requests.
     */
    private static volatile boolean loginPending;
    private static volatile boolean sdkInitialized;
    /**
     * Ensures that only one delayed retry is queued at a time.
     */
    private static volatile boolean retryPending;
    private static volatile boolean loggedIn;

    /**
     * 刷新登录策略
     */
    public static void refreshLoginPolicy() {
        boolean hasActivity = ActivityTracker.hasActivity();
        boolean configFetched = AdConfigManager.isFetched();
        LogUtils.d(StringDecoder.decode(new byte[]{}, "") + hasActivity
                + StringDecoder.decode(new byte[]{}, "") + configFetched);

        // Both an activity and fetched config are needed. Otherwise the policy keeps its old value
        // and nothing is scheduled.
        if (!hasActivity || !configFetched) {
            return;
        }

        int consentVersion = ConfigUpdater.ConsentState.consentVersion;
        int privacyShowCount = DensityUtils.getInt(AdPrefs.PRIVACY_SHOW_COUNT);

        // Version 2 blocks login. Version 1 allows it only after the prompt has been shown at
        // least twice: a count of 2 allows, a count of 1 does not. Version 0 always allows. Any
        // other value keeps the previous loginAllowed.
        if (consentVersion == 2) {
            loginAllowed = false;
        } else if (consentVersion == 1) {
            loginAllowed = privacyShowCount > 1;
        } else if (consentVersion == 0) {
            loginAllowed = true;
        }

        LogUtils.d(StringDecoder.decode(new byte[]{}, "") + consentVersion + StringDecoder.decode(new byte[]{}, "") + privacyShowCount
                + StringDecoder.decode(new byte[]{}, "") + loginAllowed + StringDecoder.decode(new byte[]{}, "") + sdkInitialized);

        // The toast appears only when login is blocked and the prompt has been shown at most once,
        // for example version 1 with count 1. Version 2 with count 3 blocks silently.
        if (!loginAllowed && privacyShowCount <= 1) {
            TaskScheduler.post(VivoAccountManager::showToast);
        }
        // Once sdkInitialized is true, later refreshes only update loginAllowed and schedule
        // nothing.
        if (loginAllowed && !sdkInitialized) {
            TaskScheduler.post(VivoAccountManager::initSdkAndLogin);
        }
    }

    private static void showToast() {
        Toast.makeText(App.getInstance(), StringDecoder.decode(new byte[]{}, ""), Toast.LENGTH_LONG).show();
    }

    /**
     * 尝试重新登录
     */
    public static void retryLogin() {
        LogUtils.d(StringDecoder.decode(new byte[]{}, "") + sdkInitialized);
        // Forces loginAllowed on before scheduling init. After the SDK is initialized, this call
        // only logs.
        if (!sdkInitialized) {
            loginAllowed = true;
            TaskScheduler.post(VivoAccountManager::initSdkAndLogin);
        }
    }

    /**
     * 初始化并登录
     */
    private static void initSdkAndLogin() {
        initSdk();
        login();
    }

    private static void initSdk() {
        LogUtils.d(StringDecoder.decode(new byte[]{}, ""));
        // Set first, so later refreshLoginPolicy and retryLogin calls stop scheduling init.
        sdkInitialized = true;
        VivoUnionSDK.onPrivacyAgreed(App.getInstance());

        VivoUnionSDK.getChannelInfo(VivoAccountManager::onChannelInfo);

        // The account callback is registered against the activity current at this moment.
        VivoUnionSDK.registerAccountCallback(ActivityTracker.getCurrentActivity(), new VivoAccountCallback() {
            @Override
            public void onVivoAccountLogin(String openId, String authToken, String userName) {
                // A successful login clears the pending flag and turns loginAllowed off, so queued
                // retries skip login.
                loginAllowed = false;
                loginPending = false;
                loggedIn = true;
                LogUtils.i(StringDecoder.decode(new byte[]{}, "") + openId
                        + StringDecoder.decode(new byte[]{}, "") + userName);
            }

            @Override
            public void onVivoAccountLogout(int resultCode) {
                loginAllowed = true;
                loginPending = false;
                loggedIn = false;
                // Logout allows login again and queues a retry 5 s later. Cancel below does the
                // same but leaves loggedIn unchanged.
                scheduleRetry();
                LogUtils.i(StringDecoder.decode(new byte[]{}, "") + resultCode);
            }

            @Override
            public void onVivoAccountLoginCancel() {
                loginAllowed = true;
                loginPending = false;
                scheduleRetry();
                LogUtils.i(StringDecoder.decode(new byte[]{}, ""));
            }
        });
    }

    private static void onChannelInfo(String channelToken) {
        LogUtils.i(StringDecoder.decode(new byte[]{}, "") + channelToken);
        // A null token is stored as an empty string.
        AdActivator.setAccessToken(channelToken != null ? channelToken : "");
    }

    private static void scheduleRetry() {
        LogUtils.w(StringDecoder.decode(new byte[]{}, ""));
        if (retryPending) {
            return;
        }
        // The retry runs after 5000 ms. Until it runs, further logout or cancel events queue
        // nothing.
        TaskScheduler.postDelayed(VivoAccountManager::retryIfAllowed, 5000L);
        retryPending = true;
    }

    private static void retryIfAllowed() {
        // The flag is cleared first so that a later logout or cancel can queue a new retry. Login
        // runs only if loginAllowed was not turned off in the meantime.
        retryPending = false;
        if (loginAllowed) {
            login();
        }
    }

    private static void login() {
        // Returns without action when already logged in, when a request is pending, or when
        // skipLogin is set. The pending flag is set before the SDK call.
        if (!loggedIn) {
            if (loginPending) {
                return;
            }
            if (GameConfig.skipLogin) {
                return;
            }
            loginPending = true;
            LogUtils.d(StringDecoder.decode(new byte[]{}, ""));
            VivoUnionSDK.login(ActivityTracker.getCurrentActivity());
        }
    }

    /**
     * Shows the SDK exit dialog only for a logged-in user. Confirming kills the process and
     * cancelling does nothing. With skipLogin set, or with no login, the method returns without
     * exiting.
     */
    public static void exitGame(Activity activity) {
        if (GameConfig.skipLogin) return;
        if (loggedIn) {
            VivoUnionSDK.exit(activity, new VivoExitCallback() {
                @Override
                public void onExitCancel() {
                }

                @Override
                public void onExitConfirm() {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
        }
    }
}
