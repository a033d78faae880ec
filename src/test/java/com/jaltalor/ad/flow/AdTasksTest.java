/*
 * Robolectric tests that run each ad task type on the game screen against the test ad service.
 * Every shown, status and completed callback from the task listener is recorded in order. Each
 * test opens a fresh game screen with ads started, then checks which ad word is on screen and the
 * exact event list. Time passes only through AdTests.idle, so the splash and video timings depend
 * on that fake clock. The last test covers tasks built with no ad and tasks whose ad loads fail.
 */
package com.jaltalor.ad.flow;

import static com.jaltalor.ad.AdTests.adOnScreen;
import static com.jaltalor.ad.AdTests.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jaltalor.ad.AdTests;
import com.jaltalor.ad.callback.AdCallback;
import com.jaltalor.ad.callback.AdOptions;
import com.jaltalor.ad.callback.NativeExpressAdHolder;
import com.jaltalor.ad.callback.RewardVideoAdListener;
import com.jaltalor.ad.callback.VideoAdParams;
import com.jaltalor.ad.callback.ViewAdHolder;
import com.jaltalor.ad.icon.Ad;
import com.jaltalor.ad.icon.FloatIconAd;
import com.jaltalor.ad.icon.InterstitialTextAd;
import com.jaltalor.ad.icon.InterstitialVideoAd;
import com.jaltalor.ad.icon.SplashAd;
import com.jaltalor.ad.icon.VivoNativeExpressAd;
import com.jaltalor.ad.icon.VivoRewardAd;
import com.jaltalor.game.MainActivity;
import com.vivo.mobilead.unified.base.PlaceholderAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdTasksTest {
    /**
     * Shared by every run within one test, so each assertion checks the whole sequence so far
     * unless the list is cleared.
     */
    private final List<String> events = new ArrayList<>();
    private MainActivity game;

    @Before
    public void openGameWithAds() {
        game = AdTests.startAds();
    }

    /**
     * The recording listener is set before load so no status from the load is missed; idle(0) then
     * runs pending work without advancing the clock.
     */
    private void run(AdTask task) {
        task.setListener(new AdTask.Listener() {
            @Override
            public void onShown(AdTask t) {
                events.add("shown");
            }

            @Override
            public void onStatusChanged(AdTask t, AdTask.Status status) {
                events.add(status.name());
            }

            @Override
            public void onCompleted(AdTask t) {
                events.add("completed");
            }
        });
        task.load();
        idle(0);
    }

    /**
     * Loads an ad ahead of its task and lets that load finish, for the tasks that expect a
     * preloaded ad.
     */
    private static <T extends Ad> T preloaded(T ad) {
        ad.load();
        idle(0);
        return ad;
    }

    private void close() {
        // Clicks the on-screen ad's close control and lets the close be processed.
        game.findViewById(PlaceholderAd.CLOSE_ID).performClick();
        idle(0);
    }

    @Test
    public void splashShowsOnTheGameScreenUntilItsTimeIsOver() {
        run(new DirectAd(new SplashAd("s1"), new ViewAdHolder()));
        assertEquals("Splash AD", adOnScreen(game));
        // After five seconds the splash leaves by itself, recording only "shown" and no
        // completion.
        idle(5);
        assertNull(adOnScreen(game));
        assertEquals(List.of("shown"), events);
    }

    @Test
    public void fullScreenAdsShowUntilClosed() {
        run(new FallbackAd(new InterstitialVideoAd("v1"), new VideoAdParams()));
        assertEquals("Video AD", adOnScreen(game));
        idle(5);
        close();
        run(new QueuedAd(new InterstitialTextAd("i1"), new AdOptions()));
        assertEquals("Interstitial AD", adOnScreen(game));
        close();
        run(new InterstitialAdLoader(preloaded(new VivoRewardAd("r1")), new RewardVideoAdListener()));
        assertEquals("Reward AD", adOnScreen(game));
        idle(5);
        close();
        assertNull(adOnScreen(game));
        // Six events arrive across the three tasks in order, and none of them is FAILED or NO_AD.
        assertEquals(List.of("completed", "LOADED", "LOADED", "shown", "completed", "LOADED"), events);
    }

    @Test
    public void preloadedNativeAndIconAdsShowOnTheGameScreen() {
        run(new PreloadAdTask(preloaded(new InterstitialTextAd("i1")), new AdOptions()));
        assertEquals("Interstitial AD", adOnScreen(game));
        close();
        // shown ads stay on screen, and a click neither takes them away nor ends the task: the close does
        run(new ShowAdTask(new VivoNativeExpressAd("n1"), new NativeExpressAdHolder()));
        game.findViewById(PlaceholderAd.AD_ID).performClick();
        idle(0);
        assertEquals("Native AD", adOnScreen(game));
        close();
        run(new LoadAdTask(new FloatIconAd("f1"), new AdCallback()));
        assertEquals("Icon AD", adOnScreen(game));
        close();
        // Checked midway so that the last task's share can be told apart: the delayed native ad
        // below adds exactly "shown" and "LOADED".
        assertEquals(List.of("shown", "LOADED", "shown", "LOADED", "shown"), events);
        // With a preloaded ad and a delay of -1, the ad is on screen within the run's idle(0).
        run(new DelayedAd(preloaded(new VivoNativeExpressAd("n2")), new NativeExpressAdHolder(), -1));
        assertEquals("Native AD", adOnScreen(game));
        close();
        assertNull(adOnScreen(game));
        assertEquals(List.of("shown", "LOADED", "shown", "LOADED", "shown", "shown", "LOADED"), events);
    }

    @Test
    public void withoutAnAdEachTaskEndsInNoAdAndAFailedLoadInFailed() {
        // Every task type, EmptyAdTask included, is built without an ad or params, and each must
        // report exactly one NO_AD.
        for (AdTask task : List.of(new DirectAd(null, null), new FallbackAd(null, null), new QueuedAd(null, null),
                new PreloadAdTask(null, null), new ShowAdTask(null, null), new DelayedAd(null, null, -1),
                new LoadAdTask(null, null), new InterstitialAdLoader(null, null), new EmptyAdTask())) {
            run(task);
        }
        // Nine copies match the nine tasks above, one status each.
        assertEquals(Collections.nCopies(9, "NO_AD"), events);

        // Cleared so the failed-load runs are counted on their own.
        events.clear();
        // Five task types take part here, and each is expected to report one FAILED status with no
        // shown or completed event.
        for (AdTask task : List.of(new DirectAd(new SplashAd(""), new ViewAdHolder()),
                new FallbackAd(new InterstitialVideoAd(""), null), new QueuedAd(new InterstitialTextAd(""), null),
                new ShowAdTask(new VivoNativeExpressAd(""), new NativeExpressAdHolder()),
                new LoadAdTask(new FloatIconAd(""), new AdCallback()))) {
            run(task);
        }
        assertEquals(Collections.nCopies(5, "FAILED"), events);
    }
}
