/*
 * Checks the app's outgoing reports against a MockWebServer: activation, ad-state posts, the
 * once-per-install device report, SLS logging with its token cache, and the Umeng key. setUp
 * points every server URL in the app data at the mock, whose dispatcher records each path and body
 * and answers from the answers map by path, then starts the app. Work runs on the main looper and
 * on worker loopers, so tick, await and settle advance and drain both before a test reads requests
 * or error logs. Config answers are sent encrypted through config(), which sets the flags the
 * reporters read.
 */
package com.jaltalor.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Log;

import com.StringDecoder;
import com.jaltalor.ad.AdPrefs;
import com.jaltalor.common.CryptoUtils;
import com.jaltalor.common.DensityUtils;
import com.jaltalor.config.AdConfigManager;
import com.jaltalor.config.ConfigUpdater;
import com.jaltalor.config.ServerUrls;
import com.jaltalor.game.App;
import com.umeng.commonsdk.UMConfigure;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    /**
     * Rises on every config() call, so each answer carries a distinct c11 value that config() can
     * wait for.
     */
    private static int stamp;
    private final MockWebServer server = new MockWebServer();
    /**
     * Concurrent collections, because the dispatcher writes from the server's thread while the
     * test reads them.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final List<String[]> requests = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // The body is kept as UTF-8 text so a test can decrypt it later; paths with no
                // answer get an empty body.
                requests.add(new String[]{r.getPath(), r.getBody().readUtf8()});
                return new MockResponse().setBody(answers.getOrDefault(r.getPath(), ""));
            }
        });
        ServerUrls urls = AdConfigManager.getAppData();
        urls.configUrl = server.url("/config").toString();
        urls.adActiveUrl = server.url("/active").toString();
        urls.adStateReportUrl = server.url("/state").toString();
        urls.slsTokenUrl = server.url("/sls").toString();
        urls.umengKey = "umeng-key";
        // a device id with a flag that is not the cleared one, so the device report can go out
        DensityUtils.putString(AdPrefs.KEY_DEVICE_ID, "device");
        DensityUtils.putString(AdPrefs.KEY_ID_FLAG, "flag");
        // The app starts only after the URLs and ids are set, because start begins the config
        // fetch and the device report countdown.
        App.getInstance().start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    // Main clock forward, then the worker thread and the main thread run what is due.
    private static void tick(long millis) {
        // The main clock moves first, then each live non-main looper runs its queue, and finally
        // the main looper runs again to pick up anything the workers posted back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 rounds 20 ms apart, about 5 s of real time, ticking every looper each round;
        // the test fails if the condition never holds.
        for (int i = 0; i < 250; i++) {
            tick(0);
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    // Lets anything that would go out do so.
    private static void settle() throws InterruptedException {
        // A fixed 15 rounds, about 300 ms, with no condition, used before asserting that something
        // did not happen.
        for (int i = 0; i < 15; i++) {
            tick(0);
            Thread.sleep(20);
        }
    }

    private void answer(String path, String json) throws Exception {
        // Answers are encrypted with the app's key, as the app expects to read them.
        answers.put(path, CryptoUtils.encrypt(json, CryptoUtils.KEY, ""));
    }

    private long count(String path) {
        return requests.stream().filter(r -> r[0].equals(path)).count();
    }

    /**
     * Counts error-level log entries under the "jaltalor" tag that start with the given text;
     * tests compare counts taken before and after an action.
     */
    private static long errors(String start) {
        return ShadowLog.getLogsForTag("jaltalor").stream()
                .filter(l -> l.type == Log.ERROR && l.msg.startsWith(start)).count();
    }

    // A config answer through the app's listener (after the start's attempt, as onConfigChanged);
    // c11 stamps it and makes each answer differ.
    private void config(int c00, int c01, int c02, String ds) throws Exception {
        int s = ++stamp;
        answer("/config", "{\"code\":200,\"data\":{\"c00\":" + c00 + ",\"c01\":" + c01 + ",\"c02\":" + c02
                + ",\"c11\":" + s + ",\"ds\":\"" + ds + "\"}}");
        // refresh sends a new request. Waiting until popupRetry equals this stamp shows that this
        // answer, and not an earlier one, has been applied.
        AdConfigManager.refresh();
        await(() -> ConfigUpdater.ConsentState.popupRetry == s);
    }

    @Test
    public void activationAsksTokenAtConfiguredAttemptAndStops() throws Exception {
        answer("/active", "{\"accessToken\":\"token\",\"advertiserId\":\"adv\"}");
        AdActivator.setAccessToken("channel");
        config(1, 2, 3, "source");
        // c01 is 2 here (AdConfigManagerTest shows c01 sets activationAttempts). The first try
        // sends nothing, and the token is asked for only on a later try.
        AdActivator.tryActivate();
        settle();
        assertEquals(0, count("/active"));
        // The failed request is detected by a new error log, so the count is taken before the
        // tries.
        long failed = errors("java.lang.IllegalArgumentException");
        AdActivator.tryActivate();
        AdActivator.tryActivate(); // while the first request is out: nothing more goes out
        // the activation event's URL is hidden: that request ends in onError
        await(() -> errors("java.lang.IllegalArgumentException") > failed);
        assertEquals(1, count("/active"));
        // A request that ends in an error leaves the install marked as not activated.
        assertFalse(DensityUtils.getBoolean(AdPrefs.KEY_ACTIVATED));

        DensityUtils.putBoolean(AdPrefs.KEY_ACTIVATED, true);
        AdActivator.tryActivate();
        settle();
        DensityUtils.putBoolean(AdPrefs.KEY_ACTIVATED, false);
        config(1, 2, 3, "");
        AdActivator.tryActivate();
        settle();
        // Neither an install already marked activated nor an empty ds sends another request, so
        // the count stays 1.
        assertEquals(1, count("/active"));
    }

    @Test
    public void adStatePostsEncryptedEventsWhenEnabled() throws Exception {
        // c00 = 1 turns state reports on, as AdConfigManagerTest checks through
        // stateReportEnabled.
        config(1, 0, 0, "source");
        AdStateReporter.report("slot", AnalysisEvent.SHOW);
        AdStateReporter.reportWithExtra("slot", AnalysisEvent.FAILED, "extra");
        await(() -> count("/state") == 2);
        for (String[] r : requests) {
            if (r[0].equals("/state")) {
                // Each posted body decrypts with the app's key to JSON text.
                assertTrue(CryptoUtils.decrypt(r[1], CryptoUtils.KEY, "").startsWith("{"));
            }
        }
        // With c00 = 0 the third report is not sent, and the count stays at 2.
        config(0, 1, 1, "source");
        AdStateReporter.report("slot", AnalysisEvent.SHOW);
        settle();
        assertEquals(2, count("/state"));
    }

    @Test
    public void deviceReportOncePerInstallWithFlagAndNetwork() throws Exception {
        // sentKey is the preference that, when true, stops the device report from being sent
        // again.
        String sentKey = StringDecoder.decode(new byte[]{}, "");
        // At 9 s after start no device report has failed yet; by 10 s its request has gone out and
        // failed once.
        tick(9_000);
        assertEquals(0, errors("null"));
        tick(1_000);
        // from App.start, 10 s on; its URL is hidden: the request ends in onError, nothing is stored as sent
        await(() -> errors("null") == 1);
        assertFalse(DensityUtils.getBoolean(sentKey));

        // Three restarts, each given 10 s, must send nothing: the first with the cleared flag, the
        // second with no active network, and the third with sentKey set. The error count stays at
        // 1.
        DensityUtils.putString(AdPrefs.KEY_ID_FLAG, AdConfigManager.FLAG_CLEARED);
        DeviceReporter.start();
        tick(10_000);
        DensityUtils.putString(AdPrefs.KEY_ID_FLAG, "flag");
        ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network info is kept so it can be restored before the last restart.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        DeviceReporter.start();
        tick(10_000);
        shadowOf(cm).setActiveNetworkInfo(network);
        DensityUtils.putBoolean(sentKey, true);
        DeviceReporter.start();
        tick(10_000);
        assertEquals(1, errors("null"));
    }

    @Test
    public void slsLogsWithCachedTokenAndRefreshesExpiredOne() throws Exception {
        config(1, 1, 0, "source");
        SlsLogReporter.report(AnalyticsEvent.AD_SHOW, AnalyticsStage.START);
        settle();
        // With c02 = 0 the report makes no log attempt, so no "invalid parameter" message appears.
        assertTrue(ShadowLog.getLogsForTag("jaltalor").stream().noneMatch(l -> l.msg.contains("invalid parameter")));

        // A cached token with a large expiration, unlike the 1 used below, stays in use, so
        // logging goes ahead without any /sls request.
        DensityUtils.saveTokenCache("{\"code\":200,\"token\":{\"accessKeyId\":\"cached\",\"expiration\":4000000000}}");
        config(0, 0, 1, "source");
        SlsLogReporter.report(AnalyticsEvent.AD_SHOW, AnalyticsStage.START);
        // the producer stand-in answers each log (its endpoint is hidden, so with an error)
        await(() -> ShadowLog.getLogsForTag("jaltalor").stream().anyMatch(l -> l.msg.contains("invalid parameter")));
        assertEquals(0, count("/sls"));

        answer("/sls", "{\"code\":200,\"token\":{\"accessKeyId\":\"fresh\",\"expiration\":4000000000}}");
        // An expired cached token makes the config change fetch a new token from /sls exactly once
        // and cache it.
        DensityUtils.saveTokenCache("{\"code\":200,\"token\":{\"accessKeyId\":\"old\",\"expiration\":1}}");
        config(0, 0, 1, "source");
        await(() -> DensityUtils.loadTokenCache().contains("fresh"));
        assertEquals(1, count("/sls"));
    }

    @Test
    public void umengGetsItsKeyFromAppStart() {
        // App.start passes the umengKey that setUp placed in the app data on to UMConfigure.
        assertEquals("umeng-key", UMConfigure.sAppkey);
    }
}
