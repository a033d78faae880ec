/*
 * Tests the sign-in and exit dialogs and the ad SDK start, advancing the paused main looper by
 * exact milliseconds to time when a login dialog comes back. The login case starts from the splash
 * with consent, moves to MainActivity and treats the latest alert dialog as the current one:
 * cancel retries after a delay, confirm signs in, and back then asks before killing the process.
 */
package com.jaltalor.platform;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;

import com.jaltalor.app.GameConfig;
import com.jaltalor.config.AdConfigManager;
import com.jaltalor.config.ConfigUpdater;
import com.jaltalor.game.App;
import com.jaltalor.game.MainActivity;
import com.jaltalor.game.SActivity;
import com.vivo.mobilead.manager.VivoAdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VivoAccountTest {

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Clicks a button on the latest alert dialog, runs what the click posts, and returns that
     * dialog so callers can check whether a new one replaced it.
     */
    private static AlertDialog click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle(0);
        return dialog;
    }

    private static void back(MainActivity game) {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(0);
    }

    @Test
    public void loginFromTheSplashRetriesAfterCancelThenLogsInAndExitAsks() {
        ConfigUpdater.ConsentState.grantConsent();
        GameConfig.offlineMode = true;
        ActivityController<SActivity> splash = Robolectric.buildActivity(SActivity.class).setup();
        idle(2000);
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        splash.pause().stop().destroy();
        assertFalse(login.isShowing());
        back(game);
        assertSame(login, ShadowAlertDialog.getLatestAlertDialog());
        // No new dialog by 4900 ms; the click at 5000 ms and the check after another 5000 ms
        // require the retried login dialog to differ from the cancelled one.
        idle(4900);
        assertSame(login, ShadowAlertDialog.getLatestAlertDialog());
        idle(100);
        login = click(DialogInterface.BUTTON_NEGATIVE);
        idle(5000);
        assertNotSame(login, click(DialogInterface.BUTTON_POSITIVE));

        back(game);
        // Negative on the exit dialog keeps both the process and the game; a second back and
        // positive must kill the process.
        AlertDialog exit = click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(game.isFinishing());
        back(game);
        assertNotSame(exit, click(DialogInterface.BUTTON_POSITIVE));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void adSdkStartsOnlyWithMediaId() {
        AdConfigManager.getAppData().mediaId = "media";
        App.getInstance().start();
        idle(0);
        assertTrue(VivoAdManager.getInstance().isInitialized());
        AdConfigManager.getAppData().mediaId = null;
        AdInitializer.init();
        idle(0);
        assertFalse(VivoAdManager.getInstance().isInitialized());
    }
}
