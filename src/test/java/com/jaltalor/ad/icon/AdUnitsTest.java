/*
 * Drives each ad type through load, show, click, skip, close and destroy on a Robolectric game
 * screen, and checks both the callbacks heard and where the ad's view ends up. Each test calls
 * startGame first, which sets a media id and starts the app before the activity is built, so the
 * SDK is running when ads load. The helpers build on one another: watch records every callback
 * into the shared log, load drains the main looper after loading, show adds the show and asserts
 * the ready-then-shown start, and destroy asserts that the view and readiness are gone. The
 * after-method turns state reports off so that a test enabling them does not carry into the next.
 */
package com.jaltalor.ad.icon;

import static com.vivo.mobilead.unified.base.PlaceholderAd.AD_ID;
import static com.vivo.mobilead.unified.base.PlaceholderAd.CLOSE_ID;
import static com.vivo.mobilead.unified.base.PlaceholderAd.PLAY_MILLIS;
import static com.vivo.mobilead.unified.base.PlaceholderAd.SKIP_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.jaltalor.ad.callback.AdCallback;
import com.jaltalor.ad.callback.NativeExpressAdHolder;
import com.jaltalor.ad.callback.ViewAdHolder;
import com.jaltalor.analysis.AdStateReporter;
import com.jaltalor.app.ActivityTracker;
import com.jaltalor.config.AdConfigManager;
import com.jaltalor.config.ConfigUpdater;
import com.jaltalor.game.App;
import com.jaltalor.game.MainActivity;
import com.jaltalor.platform.AdInitializer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class AdUnitsTest {
    /**
     * Callback events in arrival order, as "ready <id>", "failed <id>" or a bare listener event
     * name. Tests compare the whole list, so any extra or reordered callback fails them, and it is
     * cleared before a second ad in the same test.
     */
    private final List<String> log = new ArrayList<>();
    private ActivityController<MainActivity> screen;
    private MainActivity game;

    /**
     * Moves the paused main looper's clock forward by millis and runs every task due by then;
     * idle(0) runs only what is already due, such as a posted show.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // The game screen, with the ad SDK started as the app starts it.
    private void startGame(String mediaId) {
        // The media id has to be set before start(); with a null id the SDK does not start, as
        // loadBeforeAdSdkStartedFails shows.
        AdConfigManager.getAppData().mediaId = mediaId;
        App.getInstance().start();
        // setup() takes the activity through create, start and resume, so this is the screen that
        // later findViewById checks search.
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        game = screen.get();
        idle(0);
    }

    /**
     * Hooks both the load-side callback and the show-side listener so that one log holds the whole
     * lifecycle; it returns the same ad for chaining.
     */
    private <T extends Ad> T watch(T ad) {
        ad.setCallback(new Ad.Callback() {
            public void onReady(String id) { log.add("ready " + id); }
            public void onFailed(String id) { log.add("failed " + id); }
        });
        ad.setListener(new Ad.Listener() {
            public void onFailed(String id) { log.add("show failed"); }
            public void onShown(String id) { log.add("shown"); }
            public void onClosed(String id) { log.add("closed"); }
            public void onSkipped(String id) { log.add("skipped"); }
            public void onCompleted(String id) { log.add("completed"); }
            public void onClicked(String id) { log.add("clicked"); }
        });
        return ad;
    }

    /**
     * The trailing idle(0) lets the load result be delivered before the caller checks the log or
     * readiness.
     */
    private <T extends Ad> T load(T ad) {
        watch(ad).load();
        idle(0);
        return ad;
    }

    // load -> ready -> show -> shown; the ad's view is on the game screen.
    private View show(Ad ad) {
        // show() posts its work, so the idle is needed before the view exists. The assertion
        // requires the log to hold exactly "ready p" then "shown", which is why callers clear the
        // log before showing a second ad.
        load(ad).show();
        idle(0);
        assertEquals(Arrays.asList("ready p", "shown"), log);
        // Returns the view with the AD_ID id; callers go up two parents from it to compare with
        // the tracked overlay view.
        return game.findViewById(AD_ID);
    }

    private void click(int id) {
        game.findViewById(id).performClick();
    }

    // destroy() takes the ad off the screen and out of use.
    private void destroy(Ad ad) {
        ad.destroy();
        assertNull(game.findViewById(AD_ID));
        assertFalse(ad.isReady());
    }

    /**
     * Runs after every test: resetting the flag and calling init() again switches reporting back
     * off, because the banner test turns it on.
     */
    @After
    public void reportsOff() {
        ConfigUpdater.AdSlotInfo.stateReportEnabled = 0;
        AdStateReporter.init();
    }

    @Test
    public void splashShowsInOverlayThenSkipOrTimeOver() {
        startGame("media");
        SplashAd ad = new SplashAd("p");
        ad.setViewHolder(new ViewAdHolder());
        // The ad view sits two levels below the view ActivityTracker tracks, so it must be inside
        // a container that was added to that view.
        assertSame(ActivityTracker.getTrackedView(), show(ad).getParent().getParent());
        // For this first splash ad, destroy checks only that the view is removed and the ad is no
        // longer ready; the log from these clicks is cleared before the timed ad is shown.
        click(AD_ID);
        click(SKIP_ID);
        destroy(ad);

        SplashAd timed = new SplashAd("p");
        timed.setViewHolder(new ViewAdHolder());
        log.clear();
        show(timed);
        // Letting PLAY_MILLIS pass ends the splash by itself: the view is removed and "skipped" is
        // reported, the same event as a pressed skip, with no destroy call.
        idle(PLAY_MILLIS);
        assertNull(game.findViewById(AD_ID));
        assertEquals(Arrays.asList("ready p", "shown", "skipped"), log);
    }

    @Test
    public void bannerShowsInOverlayClosesAndReportsEachStep() throws Exception {
        MockWebServer server = new MockWebServer();
        // Four empty responses are queued, one for each expected report: ready, show, click and
        // close.
        for (int i = 0; i < 4; i++) {
            server.enqueue(new MockResponse());
        }
        // The report URL and the enable flag are both set before init(), so the reporter picks
        // them up.
        AdConfigManager.getAppData().adStateReportUrl = server.url("/").toString();
        ConfigUpdater.AdSlotInfo.stateReportEnabled = 1;
        AdStateReporter.init();
        startGame("media");
        BannerAd ad = new BannerAd("p");
        ad.setViewHolder(new ViewAdHolder());
        assertSame(ActivityTracker.getTrackedView(), show(ad).getParent().getParent());
        click(AD_ID);
        click(CLOSE_ID);
        destroy(ad);
        assertEquals(Arrays.asList("ready p", "shown", "clicked", "closed"), log);
        // ready, show, click, close
        for (int i = 0; i < 4; i++) {
            // takeRequest returns null after its 5-second timeout if a report never arrives, so
            // all four must reach the server.
            assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
        }
        server.shutdown();
    }

    @Test
    public void nativeExpressShowsInOverlayOnceAndCloses() {
        startGame("media");
        VivoNativeExpressAd ad = new VivoNativeExpressAd("p");
        ad.setAdHolder(new NativeExpressAdHolder());
        // isFlagged is false before the show and true after it.
        assertFalse(ad.isFlagged());
        assertSame(ActivityTracker.getTrackedView(), show(ad).getParent().getParent());
        assertTrue(ad.isFlagged());
        click(CLOSE_ID);
        destroy(ad);
        assertEquals(Arrays.asList("ready p", "shown", "closed"), log);
    }

    @Test
    public void floatIconShowsThroughAdCallbackAndCloses() {
        startGame("media");
        FloatIconAd ad = new FloatIconAd("p");
        // The float icon is given an AdCallback rather than a view holder, and show must still
        // produce the AD_ID view.
        ad.setCallback(new AdCallback());
        assertNotNull(show(ad));
        click(AD_ID);
        click(CLOSE_ID);
        destroy(ad);
        assertEquals(Arrays.asList("ready p", "shown", "clicked", "closed"), log);
    }

    @Test
    public void interstitialShowsFullScreenAndCloses() {
        startGame("media");
        InterstitialTextAd ad = new InterstitialTextAd("p");
        assertNotNull(show(ad));
        click(CLOSE_ID);
        destroy(ad);
        assertEquals(Arrays.asList("ready p", "shown", "closed"), log);
    }

    @Test
    public void videoCompletesThenCloses() {
        startGame("media");
        InterstitialVideoAd ad = new InterstitialVideoAd("p");
        assertNotNull(show(ad));
        // Waiting out the play time produces "completed" before the close click produces "closed".
        idle(PLAY_MILLIS);
        click(CLOSE_ID);
        destroy(ad);
        assertEquals(Arrays.asList("ready p", "shown", "completed", "closed"), log);
    }

    @Test
    public void rewardCompletesOrIsSkipped() {
        startGame("media");
        VivoRewardAd ad = new VivoRewardAd("p");
        assertNotNull(show(ad));
        idle(PLAY_MILLIS);
        click(CLOSE_ID);
        destroy(ad);
        assertEquals(Arrays.asList("ready p", "shown", "completed", "closed"), log);

        VivoRewardAd skipped = new VivoRewardAd("p");
        log.clear();
        show(skipped);
        // A skip ends the reward ad with "skipped" and, as the log shows, without "completed" or
        // "closed".
        click(SKIP_ID);
        destroy(skipped);
        assertEquals(Arrays.asList("ready p", "shown", "skipped"), log);
    }

    @Test
    public void destroyBeforeThePostedShowRunsShowsNothing() {
        startGame("media");
        // This ad is shown with no view holder set, and nothing of it may appear on screen.
        load(new SplashAd("p")).show(); // no view holder
        // Each type is shown and destroyed in the same main-thread turn, before the idle lets the
        // posted show run. Afterwards no AD_ID view may exist.
        for (Ad ad : List.of(new SplashAd("p"), new BannerAd("p"), new VivoNativeExpressAd("p"), new FloatIconAd("p"),
                new InterstitialTextAd("p"), new InterstitialVideoAd("p"), new VivoRewardAd("p"))) {
            load(ad).show();
            ad.destroy();
        }
        idle(0);
        assertNull(game.findViewById(AD_ID));
    }

    @Test
    public void loadWithoutPositionIdFailsAndShowsNothing() {
        startGame("media");
        // An empty position id makes the load report "failed " with the empty id and never become
        // ready, so show adds nothing to the log or the screen.
        BannerAd ad = load(new BannerAd(""));
        ad.setViewHolder(new ViewAdHolder());
        ad.show();
        idle(0);
        assertEquals(Arrays.asList("failed "), log);
        assertNull(game.findViewById(AD_ID));
        assertFalse(ad.isReady());
    }

    @Test
    public void showWithoutGameScreenFails() {
        startGame("media");
        InterstitialTextAd ad = load(new InterstitialTextAd("p"));
        // With the activity torn down there is no screen, so showing a ready ad reports through
        // the listener's onFailed.
        screen.pause().stop().destroy();
        ad.show();
        idle(0);
        assertEquals(Arrays.asList("ready p", "show failed"), log);
    }

    @Test
    public void loadBeforeAdSdkStartedFails() {
        // No media id (the hidden local config): the SDK does not start.
        AdConfigManager.getAppData().mediaId = null;
        AdInitializer.init();
        // A load made before the SDK has started must fail. The failure shows up in the log only
        // after startGame drains the looper.
        InterstitialTextAd early = watch(new InterstitialTextAd("p"));
        early.load();
        startGame("media");
        assertEquals(Arrays.asList("failed p"), log);
        assertFalse(early.isReady());

        log.clear();
        // Once startGame has started the SDK, a new ad of the same type loads normally.
        load(new InterstitialTextAd("p"));
        assertEquals(Arrays.asList("ready p"), log);
    }
}
