/*
 * Checks AdConfigManager's fetch of the remote config against a MockWebServer: applying fields to
 * ConfigUpdater, caching, merging ad ids, retrying on error codes, bounding retries after failed
 * requests, and offline mode. setUp registers a listener that records event names in heard, then
 * resets the private retry counter by reflection. Answers are encrypted with the app's key before
 * being queued, and poll drains the main looper in small steps while the fetch runs on other
 * threads.
 */
package com.jaltalor.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.jaltalor.ad.AdPrefs;
import com.jaltalor.app.GameConfig;
import com.jaltalor.common.CryptoUtils;
import com.jaltalor.common.DensityUtils;
import com.jaltalor.game.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class AdConfigManagerTest {
    private final MockWebServer server = new MockWebServer();
    private final List<String> heard = new ArrayList<>();
    private App app;

    @Before
    public void setUp() throws Exception {
        // The test application is cast to App, so start() is the game's real start path.
        app = (App) RuntimeEnvironment.getApplication();
        AdConfigManager.getAppData().configUrl = server.url("/").toString();
        AdConfigManager.addListener(new ConfigListener() {
            public void onEvent(ConfigEvent event, String message) { heard.add(event.name()); }
            public void onConfigLoaded(RemoteConfig config) { heard.add("loaded"); }
            public void onAdDataChanged() { heard.add("ads"); }
            public void onConfigChanged(RemoteConfig config) { heard.add("changed"); }
        });
        firstAttempt();
    }

    // the manager outlives a test method: its next request is a first attempt again
    private static void firstAttempt() throws Exception {
        // Reads the private field by name; if it is renamed, getDeclaredField throws and every
        // test fails in setUp.
        Field retry = AdConfigManager.class.getDeclaredField("retry");
        retry.setAccessible(true);
        retry.setInt(AdConfigManager.getInstance(), 0);
    }

    @After
    public void tearDown() throws Exception {
        GameConfig.offlineMode = false;
        server.shutdown();
    }

    private static void poll(int rounds, BooleanSupplier done) throws InterruptedException {
        // Stops early once done holds. Each round moves the main clock 10 ms and sleeps 20 ms of
        // real time, so poll(n, () -> false) simply waits n rounds to catch late events.
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(20);
        }
    }

    private void answer(String json) throws Exception {
        server.enqueue(new MockResponse().setBody(CryptoUtils.encrypt(json, CryptoUtils.KEY, "")));
    }

    @Test
    public void startFetchesAppliesCachesAndMergesAdIds() throws Exception {
        // c00 should set stateReportEnabled, c09 consentVersion, ds dataSource, and kpIds the ad
        // data; each is checked below, along with the cache.
        answer("{\"code\":200,\"data\":{\"c00\":1,\"c09\":7,\"ds\":\"s1\"},\"adData\":{\"kpIds\":[\"k1\"]}}");
        app.start();
        poll(250, () -> heard.contains("loaded"));
        // A first successful answer produces only "loaded", with no "changed" or "ads".
        assertEquals(List.of("loaded"), heard);
        assertEquals(DeviceIdentifier.getGUID(app), DensityUtils.getString(AdPrefs.KEY_DEVICE_ID));
        assertNotNull(DensityUtils.getString(AdPrefs.KEY_ID_FLAG));
        // The request body must decrypt with the app's key to valid JSON.
        assertNotNull(JSON.parseObject(CryptoUtils.decrypt(server.takeRequest().getBody().readUtf8(), CryptoUtils.KEY, "")));
        assertEquals(1, ConfigUpdater.AdSlotInfo.stateReportEnabled);
        assertEquals("s1", ConfigUpdater.AdSlotInfo.dataSource);
        assertEquals(7, ConfigUpdater.ConsentState.consentVersion);
        assertArrayEquals(new String[]{"k1"}, AdConfigManager.getAdData().kpIds);
        RemoteConfig cached = DensityUtils.parseObject(DensityUtils.getCachedConfig(), RemoteConfig.class);
        assertEquals("s1", cached.data.ds);
        assertArrayEquals(new String[]{"k1"}, cached.adData.kpIds);
    }

    @Test
    public void afterRetriesNewDataIsReportedAsChanged() throws Exception {
        // A 103 answer is retried, and data that arrives after a retry is reported as "changed",
        // with "ads" for the new ad ids; c01 = 4 shows up as activationAttempts.
        answer("{\"code\":103}");
        answer("{\"code\":200,\"data\":{\"c01\":4},\"adData\":{\"hfIds\":[\"h2\"]}}");
        app.start();
        poll(250, () -> heard.contains("ads"));
        assertEquals(List.of("CODE_103", "changed", "ads"), heard);
        assertEquals(4, ConfigUpdater.AdSlotInfo.activationAttempts);
        assertArrayEquals(new String[]{"h2"}, AdConfigManager.getAdData().hfIds);
    }

    @Test
    public void eachErrorCodeGivesItsEventAndAllBut300Retry() throws Exception {
        String[] answers = {"{\"code\":102}", "{\"code\":103}", "{\"code\":1}", "not json", "{\"code\":300}"};
        String[] events = {"CODE_102", "CODE_103", "UNEXPECTED_CODE", "PARSE_FAILED", "CODE_300"};
        for (int i = 0; i < answers.length; i++) {
            firstAttempt();
            heard.clear();
            int before = server.getRequestCount();
            answer(answers[i]);
            // Every case queues a second 300 answer, which ends any retry chain.
            answer("{\"code\":300}"); // a retry's answer: ends the chain
            AdConfigManager.refresh();
            poll(250, () -> heard.contains("CODE_300"));
            // Extra rounds catch any late retry that would add an event or a request.
            poll(20, () -> false);
            // Codes 102, 103 and 1, and unparsable text, each produce their own event plus one
            // retry answered by CODE_300. A first answer of 300 ends the chain at once, giving one
            // request instead of two.
            List<String> expected = i < 4 ? List.of(events[i], "CODE_300") : List.of("CODE_300");
            assertEquals(events[i], expected, heard);
            assertEquals(events[i], before + expected.size(), server.getRequestCount());
            if (i == 4) {
                server.takeRequest();
            }
        }
    }

    @Test
    public void nullUrlFailsThroughOnErrorAndRetriesAreBounded() throws Exception {
        // Only the first attempt sees the null URL, because the URL is restored right after
        // refresh. The retries reach the server, which has eight 102 answers queued, yet exactly
        // five requests arrive and the listener hears only REQUEST_FAILED.
        AdConfigManager.getAppData().configUrl = null;
        for (int i = 0; i < 8; i++) {
            answer("{\"code\":102}");
        }
        AdConfigManager.refresh();
        AdConfigManager.getAppData().configUrl = server.url("/").toString();
        poll(250, () -> server.getRequestCount() == 5);
        poll(30, () -> false);
        assertEquals(List.of("REQUEST_FAILED"), heard);
        assertEquals(5, server.getRequestCount());
    }

    @Test
    public void offlineModeAppliesTheMockConfigWithoutRequest() throws Exception {
        GameConfig.offlineMode = true;
        // The flag starts at 9 so the test can see offline mode overwrite it with 1, without any
        // request and with a cached config whose code is 0.
        ConfigUpdater.EnabledFlag.flag = 9;
        app.start();
        poll(5, () -> false);
        assertEquals(List.of("OFFLINE_MODE"), heard);
        assertEquals(0, server.getRequestCount());
        assertEquals(1, ConfigUpdater.EnabledFlag.flag);
        assertEquals(0, DensityUtils.parseObject(DensityUtils.getCachedConfig(), RemoteConfig.class).code);
    }
}
