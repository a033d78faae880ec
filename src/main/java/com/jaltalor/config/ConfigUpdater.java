/*
 * Copies a RemoteConfig's values into static volatile fields spread over nested holder classes,
 * which the rest of the app reads through small getters. update must run before those getters
 * reflect the server's values; until then each field keeps its declared default. Position getters
 * turn fixed dp offsets into pixel coordinates from ScreenInfo sizes through the shared
 * PositionCalc helper.
 */
package com.jaltalor.config;

import com.StringDecoder;
import com.petterp.floatingx.assist.FxAdsorbDirection;
import com.petterp.floatingx.assist.FxGravity;
import com.jaltalor.ad.AdPrefs;
import com.jaltalor.common.DensityUtils;
import com.jaltalor.common.LogUtils;
import com.jaltalor.display.ScreenInfo;
import com.jaltalor.game.App;

/**
 * 云参数更新封装：将云控返回值写入各嵌套类中的静态字段。
 */
public final class ConfigUpdater {

    /** 将云控响应中的配置值写入各嵌套类的静态字段。 */
    public static void update(RemoteConfig resp) {
        LogUtils.d(StringDecoder.decode(new byte[]{}, "") + resp);

        // Plain assignments with no validation: a null ds in the response makes dataSource null,
        // and c07 and c08 replace the Integer.MAX_VALUE defaults of the float size.
        AdSlotInfo.dataSource = resp.data.ds;
        AdSlotInfo.stateReportEnabled = resp.data.c00;
        AdSlotInfo.activationAttempts = resp.data.c01;
        AdSlotInfo.slsLogEnabled = resp.data.c02;
        ShownState.bannerEnabled = resp.data.c03;
        EnabledFlag.flag = resp.data.c04;
        ScreenOffsets.floatOffsetTop = resp.data.c05;
        DefaultLimits.floatLabel = resp.data.c06;
        DefaultLimits.floatWidth = resp.data.c07;
        DefaultLimits.floatHeight = resp.data.c08;
        ConsentState.consentVersion = resp.data.c09;
        ConsentState.popupCount = resp.data.c10;
        ConsentState.popupRetry = resp.data.c11;
    }

    /** 位置计算：按比例或按 dp 偏移，从起点或从末端量起。 */
    private static final class PositionCalc {
        /**
         * In ratio mode the offset is size divided by divisor, with divisor 0 giving offset 0; for
         * size 1920, divisor 3 and fromStart false the result is 1920 - 640 = 1280. Otherwise dp
         * is converted to pixels against the App instance and divisor is not used.
         */
        public static int calcPosition(int size, int dp, boolean byRatio, int divisor, boolean fromStart) {
            if (byRatio) {
                int offset;
                if (divisor == 0) {
                    offset = 0;
                } else {
                    offset = size / divisor;
                }
                return !fromStart ? size - offset : offset;
            }
            int px = DensityUtils.dp2px(App.getInstance(), dp);
            return !fromStart ? size - px : px;
        }
    }

    /** 浮窗停靠方式与初始位置。 */
    public static final class FloatConfig {
        public static final FxGravity GRAVITY = FxGravity.RIGHT_OR_TOP;
        public static final FxAdsorbDirection ADSORB_DIRECTION = FxAdsorbDirection.LEFT_OR_RIGHT;

        /**
         * Measured from the far end of the screen width, giving the width minus the pixel value of
         * 0 dp.
         */
        public static int getX() {
            return PositionCalc.calcPosition(ScreenInfo.width, 0, false, 1, false);
        }

        /**
         * 120 dp converted to pixels, measured down from the start of the screen height.
         */
        public static int getY() {
            return PositionCalc.calcPosition(ScreenInfo.height, 120, false, 1, true);
        }
    }

    /** 广告位状态标志（1 表示已就绪）。 */
    public static final class ReadyStates {
        /**
         * Read and written without locks; volatile makes a write on one thread visible to readers
         * on other threads.
         */
        public static volatile int splashState;
        public static volatile int interstitialState;
        public static volatile int bannerState;
        public static volatile int rewardCount;

        /**
         * Ready only for the exact value 1; any other value, such as 2 or -1, counts as not ready.
         */
        public static boolean isSplashReady() {
            return splashState == 1;
        }

        public static boolean isInterstitialReady() {
            return interstitialState == 1;
        }

        public static boolean isBannerReady() {
            return bannerState == 1;
        }

        public static boolean hasReward() {
            return rewardCount > 0;
        }
    }

    /** 开关标志，非 0 即为开启。 */
    public static final class EnabledFlag {
        public static volatile int flag;

        public static boolean isEnabled() {
            return flag != 0;
        }
    }

    /** 偏移开关与基于屏幕尺寸的位置。 */
    public static final class ScreenOffsets {
        public static volatile int floatOffsetTop;

        /**
         * Active only for positive values, so a negative value from the server behaves like 0.
         */
        public static boolean isActive() {
            return floatOffsetTop > 0;
        }

        /**
         * Measures along the screen width, from its far end, with a 0 dp offset.
         */
        public static int getOffsetY() {
            return PositionCalc.calcPosition(ScreenInfo.width, 0, false, 1, false);
        }

        /**
         * Ratio mode is off, so the divisor 3 has no effect and the result is 150 dp in pixels
         * from the start of the height.
         */
        public static int getMaxOffset() {
            return PositionCalc.calcPosition(ScreenInfo.height, 150, false, 3, true);
        }
    }

    /** 大于 0 即为开启的标志。 */
    public static final class ShownState {
        public static volatile int bannerEnabled;

        public static boolean isShown() {
            return bannerEnabled > 0;
        }
    }

    /** 距屏幕顶部的固定纵向位置。 */
    public static final class TopOffset {
        /**
         * Ratio mode is off, so the divisor 2 has no effect; the result matches FloatConfig.getY,
         * 120 dp in pixels from the start.
         */
        public static int getY() {
            return PositionCalc.calcPosition(ScreenInfo.height, 120, false, 2, true);
        }
    }

    /** 协议版本、弹窗计数与重试配置，以及本地保存的授权状态。 */
    public static final class ConsentState {
        public static volatile int consentVersion;
        /**
         * Starts at 1, the same as the ConfigValues.c10 default, so the value does not change when
         * an update carries default settings.
         */
        public static volatile int popupCount = 1;
        public static volatile int popupRetry;

        /** 判断本地是否已经保存过授权。 */
        public static boolean hasConsent() {
            // Reads the flag stored under AdPrefs.KEY_CONSENT through DensityUtils, the same key
            // that grantConsent writes.
            return DensityUtils.getBoolean(AdPrefs.KEY_CONSENT);
        }

        /** 保存授权状态。 */
        public static void grantConsent() {
            DensityUtils.putBoolean(AdPrefs.KEY_CONSENT, true);
        }
    }

    /** 浮动按钮文字与尺寸。 */
    public static final class DefaultLimits {
        public static volatile int floatWidth = Integer.MAX_VALUE;
        public static volatile int floatHeight = Integer.MAX_VALUE;
        public static volatile String floatLabel = "";
    }

    /** 数据源标识、上报开关与激活次数。 */
    public static final class AdSlotInfo {
        public static volatile int activationAttempts;
        public static volatile int stateReportEnabled;
        public static volatile String dataSource = "";
        public static volatile int slsLogEnabled;
    }
}
