/*
 * Checks in one case how ConsentState.consentVersion and the privacy popup count stored in
 * app_prefs steer refreshLoginPolicy: version 2 shows no alert dialog, version 1 with a count of 1
 * shows one toast and no dialog, and a count of 2 brings an alert dialog.
 */
package com.jaltalor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.jaltalor.ad.AdPrefs;
import com.jaltalor.app.GameConfig;
import com.jaltalor.config.ConfigUpdater;
import com.jaltalor.game.App;
import com.jaltalor.game.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

// Its own class: once the sign-in SDK is started (a static), no branch logs in again.
@RunWith(RobolectricTestRunner.class)
public class LoginPolicyTest {

    /**
     * Writes the popup count into the app_prefs file; apply updates the in-memory preferences at
     * once, so the next read in this process sees it.
     */
    private static void popupShown(int times) {
        App.getInstance().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit()
                .putInt(AdPrefs.PRIVACY_SHOW_COUNT, times).apply();
    }

    @Test
    public void consentVersionDecidesLogin() {
        Robolectric.buildActivity(MainActivity.class).setup();
        GameConfig.offlineMode = true;
        App.getInstance().start();
        ConfigUpdater.ConsentState.consentVersion = 2;
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ConfigUpdater.ConsentState.consentVersion = 1;
        popupShown(1);
        // Counted relative to the toasts already shown, so earlier steps don't skew the check.
        int toasts = ShadowToast.shownToastCount();
        VivoAccountManager.refreshLoginPolicy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        popupShown(2);
        VivoAccountManager.refreshLoginPolicy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
