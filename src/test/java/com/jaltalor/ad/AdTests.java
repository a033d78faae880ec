package com.jaltalor.ad;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.jaltalor.config.AdConfigManager;
import com.jaltalor.game.MainActivity;
import com.jaltalor.platform.AdInitializer;
import com.vivo.mobilead.unified.base.PlaceholderAd;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** What the ad tests share: the fake clock for the main thread and the worker, the vivo ad service, the game screen. */
public final class AdTests {

    // Lets the given seconds pass one at a time; after each, the main and background loopers run what is due.
    public static void idle(int seconds) {
        for (int s = 0; s <= seconds; s++) {
            if (s > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            for (int i = 0; i < 4; i++) {
                for (Looper looper : ShadowLooper.getAllLoopers()) {
                    if (looper.getThread().isAlive()) {
                        shadowOf(looper).idle();
                    }
                }
            }
        }
    }

    // Starts the vivo ad service with a media id, as the app does, and opens the game screen.
    public static MainActivity startAds() {
        AdConfigManager.getAppData().mediaId = "media";
        AdInitializer.init();
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
        return game;
    }

    // The word of the ad that the game screen shows, or null.
    public static String adOnScreen(MainActivity game) {
        TextView ad = game.findViewById(PlaceholderAd.AD_ID);
        return ad == null ? null : ad.getText().toString();
    }
}
