/*
 * Drives the splash, web page and game activities under Robolectric and checks what each screen
 * does. The splash cases advance the paused main looper with idle so the splash's delayed steps
 * run, then read the agreement views, started intents, toasts and stored consent. The game-screen
 * cases walk MainActivity through pause, stop, restart, resume and destroy, checking that the
 * tracked overlay view and the privacy float button follow it and that back is consumed. The links
 * helper finds the spans in the agreement and dialog texts.
 */
package com.jaltalor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jaltalor.app.ActivityTracker;
import com.jaltalor.common.DensityUtils;
import com.jaltalor.ad.AdPrefs;
import com.jaltalor.config.AdConfigManager;
import com.jaltalor.config.ConfigUpdater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import game.res.R;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Runs main-looper tasks that fall due within the given seconds; the splash cases idle 2
     * seconds before they check the agreement or the game start.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Collects every ClickableSpan over the whole text; the cast throws if the text is not a
     * Spanned.
     */
    private static ClickableSpan[] links(TextView text) {
        return ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
    }

    @Test
    public void firstLaunchAgreeStoresConsentStartsAppAndOpensGame() {
        SActivity splash = Robolectric.buildActivity(SActivity.class).setup().get();
        idle(2);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.agreement_layout).getVisibility());
        // Two links are expected here; linkOpensWebPageWithItsUrl clicks the second one, index 1,
        // and expects the privacy URL.
        assertEquals(2, links(splash.findViewById(R.id.agreement_message)).length);

        splash.findViewById(R.id.btn_agree).performClick();
        idle(1);
        // After agree, consent must be stored, a device id saved under the AdPrefs key, and
        // MainActivity started while the splash finishes.
        assertTrue(ConfigUpdater.ConsentState.hasConsent());
        assertNotNull(DensityUtils.getString(AdPrefs.KEY_DEVICE_ID));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void exitShowsDeclinedToastAndCloses() {
        SActivity splash = Robolectric.buildActivity(SActivity.class).setup().get();
        idle(2);
        splash.findViewById(R.id.btn_exit).performClick();
        assertEquals(splash.getString(R.string.agreement_declined), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void launchWithConsentGoesToGameAfterDelay() {
        ConfigUpdater.ConsentState.grantConsent();
        SActivity splash = Robolectric.buildActivity(SActivity.class).setup().get();
        // With consent granted before launch, nothing may start until the looper is advanced the 2
        // seconds.
        assertTrue(shadowOf(splash).peekNextStartedActivity() == null);
        idle(2);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.agreement_layout).getVisibility());
    }

    @Test
    public void linkOpensWebPageWithItsUrl() {
        // Set before the splash is built, so the link takes this URL when it is clicked.
        AdConfigManager.getAppData().privacyUrl = "http://127.0.0.1/privacy";
        SActivity splash = Robolectric.buildActivity(SActivity.class).setup().get();
        idle(2);
        TextView message = splash.findViewById(R.id.agreement_message);
        links(message)[1].onClick(message);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(WActivity.class.getName(), intent.getComponent().getClassName());

        WActivity page = Robolectric.buildActivity(WActivity.class, intent).setup().get();
        // The WebView is read as the first child of the content frame, so WActivity must add it
        // there directly.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1/privacy", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void gameScreenKeepsOverlayAndFloatAndConsumesBack() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity game = controller.get();
        View overlay = ActivityTracker.getTrackedView();
        ViewGroup player = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        // The tracked overlay must sit inside the player view, the first content child, not on the
        // content frame itself.
        assertSame(player, overlay.getParent());
        View button = game.findViewById(app.res.R.id.privacy_float_button);
        assertTrue(button.isShown());

        // Stopping must hide the float button with GONE; after restart and resume the button is
        // shown again and the overlay keeps the same parent.
        controller.pause().stop();
        assertEquals(View.GONE, button.getVisibility());
        controller.restart().resume();
        assertSame(player, overlay.getParent());
        assertTrue(game.findViewById(app.res.R.id.privacy_float_button).isShown());

        // True from dispatchKeyEvent, with the activity not finishing, means back is consumed
        // instead of closing the game.
        assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(game.isFinishing());

        controller.pause().stop().destroy();
        // Destroying the game must uninstall its float from FloatingX.
        assertFalse(com.petterp.floatingx.FloatingX.isInstalled(""));
    }

    @Test
    public void floatButtonOpensPrivacyDialogThatCloses() {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        game.findViewById(app.res.R.id.privacy_float_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The privacy dialog text carries two links as well, and its close button must dismiss the
        // dialog.
        assertEquals(2, links(dialog.findViewById(app.res.R.id.privacy_text)).length);

        dialog.findViewById(app.res.R.id.btn_close).performClick();
        assertFalse(dialog.isShowing());
    }
}
