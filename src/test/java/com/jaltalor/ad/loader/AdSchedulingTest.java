/*
 * Checks how page entries that lead to ad loads are scheduled. AdRequestScheduler runs entries one
 * at a time, only while the app is in the foreground, and moves on after no-ad, after a shown ad
 * and after that ad's close. AdLoadQueue runs entries in turn, and enqueueFirst puts an entry
 * ahead of those still waiting. The Recording subclass logs each entry name passed to createLoader
 * and returns a DelayedAd over a preloaded native ad for the entry named "shown", so a test can
 * see an ad reach the screen.
 */
package com.jaltalor.ad.loader;

import static com.jaltalor.ad.AdTests.adOnScreen;
import static com.jaltalor.ad.AdTests.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.StringDecoder;
import com.jaltalor.ad.AdTests;
import com.jaltalor.ad.callback.NativeExpressAdHolder;
import com.jaltalor.ad.flow.AdTask;
import com.jaltalor.ad.flow.DelayedAd;
import com.jaltalor.ad.icon.VivoNativeExpressAd;
import com.jaltalor.ad.pagecache.PageEntry;
import com.jaltalor.ad.pagecache.PageList;
import com.jaltalor.ad.policy.OpenRule;
import com.jaltalor.game.MainActivity;
import com.vivo.mobilead.unified.base.PlaceholderAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AdSchedulingTest {

    // Notes the entries it runs; "shown" runs a preloaded native ad, any other name what the scheduler makes of it.
    private static class Recording extends AdRequestScheduler {
        /**
         * A copy-on-write list, so names added while the scheduler runs do not disturb the test's
         * reads.
         */
        final List<String> ran = new CopyOnWriteArrayList<>();
        VivoNativeExpressAd nativeAd;

        Recording() {
            super(1, 2, "a,b");
        }

        @Override
        public AdTask createLoader(PageEntry entry) {
            ran.add(entry.pageName);
            // Every entry is recorded before its loader is made; names other than "shown" go to
            // the scheduler's own loader.
            return entry.pageName.equals("shown") ? new DelayedAd(nativeAd, new NativeExpressAdHolder(), -1)
                    : super.createLoader(entry);
        }
    }

    @Test
    public void schedulerRunsEntriesOneAtATimeInTheForeground() {
        MainActivity game = AdTests.startAds();
        Recording scheduler = new Recording();
        scheduler.nativeAd = new VivoNativeExpressAd("n1");
        // The native ad is loaded before start so that the "shown" entry has a ready ad to put on
        // screen.
        scheduler.nativeAd.load();
        scheduler.start();
        idle(30);
        assertTrue(scheduler.ran.isEmpty()); // the slot names are hidden: start() fills nothing

        scheduler.enqueue(PageEntry.of("a", 1));
        idle(0);
        scheduler.enqueue(PageEntry.of("c", 1));
        scheduler.enqueue(PageEntry.of("b", 1));
        scheduler.enqueue(PageEntry.of("shown", 1));
        // Each idle(1) lets one more entry run. After a, the next to run is "shown" and not c,
        // which was queued first, so the run order is the scheduler's own and not plain arrival
        // order.
        idle(1);
        assertEquals(List.of("a"), scheduler.ran); // no ad (NO_AD) goes on to the next
        idle(1);
        assertEquals(List.of("a", "shown"), scheduler.ran);
        assertEquals("Native AD", adOnScreen(game)); // shown goes on to the next
        // its close, before b is due, goes on to the next as well: each entry still runs once
        game.findViewById(PlaceholderAd.CLOSE_ID).performClick();
        idle(1);
        assertEquals(List.of("a", "shown", "b", "c"), scheduler.ran);
    }

    @Test
    public void schedulerWaitsInTheBackgroundUntilTheAppComesToTheForeground() {
        Recording scheduler = new Recording();
        // Without startAds the app is in the background: entries queued now are held, and nothing
        // runs even after idle(5).
        scheduler.enqueue(PageEntry.of("a", 0));
        idle(0);
        scheduler.enqueue(PageEntry.of("b", 1));
        idle(5);
        assertTrue(scheduler.ran.isEmpty());
        // Bringing the app to the foreground runs a at once and b one idle(1) later.
        AdTests.startAds();
        assertEquals(List.of("a"), scheduler.ran);
        idle(1);
        assertEquals(List.of("a", "b"), scheduler.ran);
    }

    @Test
    public void queueRunsEntriesInTurnFrontFirst() {
        AdLoadQueue queue = new AdLoadQueue();
        PageEntry a = PageEntry.of("a", 1);
        PageEntry b = PageEntry.of("b", 1);
        PageEntry c = PageEntry.of("c", 1);
        queue.enqueue(a);
        queue.enqueue(b);
        queue.enqueueFirst(c);
        // endedAt stays 0 until an entry finishes, so the three checks below require the order a,
        // c, b, one per idle(1). Here a is already at the head, c goes ahead of b, and enqueueAll
        // with a list made from null must put nothing before b.
        queue.enqueueAll(PageList.of(null));
        idle(1);
        assertTrue(a.timing.endedAt > 0 && c.timing.endedAt == 0);
        idle(1);
        assertTrue(c.timing.endedAt > 0 && b.timing.endedAt == 0);
        idle(1);
        assertTrue(b.timing.endedAt > 0);
    }

    @Test
    public void queueShowsAPreloadedInterstitialAndGoesOnOnceItCloses() {
        MainActivity game = AdTests.startAds();
        // OpenRule gets one source, and idle(7) gives it time to preload, which AdPoolsTest shows
        // fills it by then.
        OpenRule.getInstance().setSources(new String[]{"c1"});
        idle(7);
        AdLoadQueue queue = new AdLoadQueue();
        PageEntry next = PageEntry.of("next");
        queue.enqueue(PageEntry.of(StringDecoder.decode(new byte[]{}, "")));
        queue.enqueue(next);
        // The first entry has to put a preloaded interstitial on screen, and next must not finish
        // while that ad is showing.
        idle(0);
        assertEquals("Interstitial AD", ((TextView) game.findViewById(PlaceholderAd.AD_ID)).getText());
        assertEquals(0, next.timing.endedAt);

        // Closing the interstitial removes it and lets the queue go on, so next finishes.
        game.findViewById(PlaceholderAd.CLOSE_ID).performClick();
        idle(0);
        assertNull(game.findViewById(PlaceholderAd.AD_ID));
        assertTrue(next.timing.endedAt > 0);
    }
}
