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
import com.jaltalor.game.App;
import com.jaltalor.game.MainActivity;
import com.vivo.mobilead.manager.VivoAdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VivoAccountTest {

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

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
    public void loginCancelRetriesThenLogsInAndExitAsks() {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        GameConfig.offlineMode = true;
        App.getInstance().start();
        idle(0);
        AlertDialog login = click(DialogInterface.BUTTON_NEGATIVE);
        back(game);
        assertSame(login, ShadowAlertDialog.getLatestAlertDialog());
        idle(4900);
        assertSame(login, ShadowAlertDialog.getLatestAlertDialog());
        idle(100);
        assertNotSame(login, click(DialogInterface.BUTTON_POSITIVE));

        back(game);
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
