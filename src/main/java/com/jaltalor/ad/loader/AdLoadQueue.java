/*
 * Runs ad loads one at a time from a deque of page requests. The enqueue methods add entries to
 * the back or front and call start, which begins draining only when no chain is running. pollNext
 * takes the head entry and schedules runRequest with the entry's pageIndex as the delay; it clears
 * running once the deque is empty. loadAd builds a task through createAd, records the request's
 * timing in a static per-page cache, and attaches adListener, whose callbacks call pollNext again,
 * so the next request starts only after the current task reports back.
 */
package com.jaltalor.ad.loader;

import com.StringDecoder;
import com.jaltalor.ad.AdType;
import com.jaltalor.ad.callback.AdOptions;
import com.jaltalor.ad.callback.NativeExpressAdHolder;
import com.jaltalor.ad.callback.RewardVideoAdListener;
import com.jaltalor.ad.flow.AdTask;
import com.jaltalor.ad.flow.DelayedAd;
import com.jaltalor.ad.flow.EmptyAdTask;
import com.jaltalor.ad.flow.InterstitialAdLoader;
import com.jaltalor.ad.flow.PreloadAdTask;
import com.jaltalor.ad.icon.InterstitialTextAd;
import com.jaltalor.ad.icon.VivoNativeExpressAd;
import com.jaltalor.ad.icon.VivoRewardAd;
import com.jaltalor.ad.pagecache.PageEntry;
import com.jaltalor.ad.pagecache.PageList;
import com.jaltalor.ad.pagecache.TimeRecord;
import com.jaltalor.ad.policy.OpenRule;
import com.jaltalor.ad.policy.StrictRule;
import com.jaltalor.ad.policy.TextRule;
import com.jaltalor.app.ActivityTracker;
import com.jaltalor.app.ActivityTracker.ActivityLifecycleCallback;
import com.jaltalor.app.TaskScheduler;
import com.jaltalor.common.LogUtils;
import com.jaltalor.config.ConfigUpdater.ReadyStates;

import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicInteger;

public final class AdLoadQueue {

    /**
     * Concurrent deque, so front insertions made from callbacks and back insertions made by
     * callers can interleave.
     */
    private final Deque<PageEntry> requestQueue = new ConcurrentLinkedDeque<>();
    /**
     * True while a chain of pollNext calls is active; start checks it so a second chain is not
     * begun.
     */
    private volatile boolean running = false;
    /**
     * Counts interstitial tasks that pass the checks in countAdEvent; it is read modulo
     * ReadyStates.rewardCount.
     */
    private final AtomicInteger loadCounter = new AtomicInteger();
    /**
     * Last timing recorded per page name. It is static, so every queue instance shares it, and
     * shouldLoad reads it.
     */
    private static final Map<String, TimeRecord> adInfoCache = new ConcurrentHashMap<>();
    /**
     * The request most recently handed to a task, kept so that onLoaded can stamp its loadedAt.
     */
    private PageEntry currentRequest;

    private final ActivityLifecycleCallback foregroundListener = new ActivityLifecycleCallback() {
        @Override
        public void onForeground() {
            // Unregisters itself before polling, so a later foreground event does not start
            // another poll.
            ActivityTracker.unregister(this);
            pollNext();
        }
    };

    private final AdTask.Listener adListener = new AdTask.Listener() {
        @Override
        public void onLoaded(AdTask task) {
            LogUtils.i(StringDecoder.decode(new byte[]{}, "") + task.type
                    + StringDecoder.decode(new byte[]{}, ""));
            if (currentRequest != null) {
                currentRequest.timing.loadedAt = System.currentTimeMillis();
            }
            pollNext();
        }

        @Override
        public void onStatusChanged(AdTask task, AdTask.Status status) {
            LogUtils.e(StringDecoder.decode(new byte[]{}, "")
                    + task.type + StringDecoder.decode(new byte[]{}, "") + status);
            // An interstitial status change pushes a page entry to the front, so the pollNext
            // below picks it up next.
            if (task.type == AdType.INTERSTITIAL) {
                enqueueFirst(PageEntry.of(StringDecoder.decode(new byte[]{}, "")));
            }
            pollNext();
        }
    };

    // Skips the load when the same page was started or shown too recently.
    private boolean shouldLoad(PageEntry request) {
        TimeRecord record = adInfoCache.get(request.pageName);
        LogUtils.d(StringDecoder.decode(new byte[]{}, "") + record
                + StringDecoder.decode(new byte[]{}, "")
                + request.timing);
        if (record == null) {
            return true;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // Example: a cached startedAt of 10000 and a request startedAt of 11500 give startDiff
        // 1500, which is not above 2000, so the load is skipped.
        long startDiff = Math.abs(record.startedAt - request.timing.startedAt);
        long endDiff = currentTimeMillis - record.endedAt;
        long loadedDiff = currentTimeMillis - record.loadedAt;
        // All three gaps must pass. endedAt is stamped when the load begins, and loadedAt is
        // stamped when the task reports loaded.
        return startDiff > 2000 && endDiff > 2000 && loadedDiff > 200;
    }

    private void countAdEvent(AdTask task) {
        // Only interstitial tasks not yet reported count, and only while ReadyStates.hasReward()
        // holds.
        if (task.type == AdType.INTERSTITIAL && !task.reported && ReadyStates.hasReward()) {
            loadCounter.incrementAndGet();
            LogUtils.d(StringDecoder.decode(new byte[]{}, "") + loadCounter.get()
                    + StringDecoder.decode(new byte[]{}, "")
                    + ReadyStates.rewardCount);
            // With a rewardCount of 3, the 3rd, 6th and later counts queue an entry at the front.
            // rewardCount must be nonzero here, because a modulo by zero throws
            // ArithmeticException.
            if (loadCounter.get() % ReadyStates.rewardCount == 0) {
                enqueueFirst(PageEntry.of(StringDecoder.decode(new byte[]{}, "")));
            }
        }
    }

    public void enqueue(PageEntry request) {
        requestQueue.offerLast(request);
        start();
    }

    public void enqueueFirst(PageEntry request) {
        requestQueue.offerFirst(request);
        start();
    }

    public void enqueueAll(PageList pages) {
        // Appends the pages at the back in list order, after any requests already waiting.
        requestQueue.addAll(pages.getPages());
        start();
    }

    public void start() {
        if (!running) {
            running = true;
            pollNext();
        }
    }

    private void pollNext() {
        PageEntry request = requestQueue.pollFirst();
        if (request != null) {
            LogUtils.d(StringDecoder.decode(new byte[]{}, "") + request.label);
            // Each request is loaded after its own delay.
            TaskScheduler.schedule(() -> runRequest(request), request.pageIndex);
        } else {
            LogUtils.d(StringDecoder.decode(new byte[]{}, ""));
            // Clearing the flag lets the next enqueue call restart draining through start.
            running = false;
        }
    }

    private void runRequest(PageEntry request) {
        loadAd(request);
    }

    private void loadAd(PageEntry request) {
        AdTask task = createAd(request);
        // Runs before the listener is attached, so any entry it pushes to the front is polled when
        // this task reports back.
        countAdEvent(task);
        task.setListener(adListener);
        request.timing.endedAt = System.currentTimeMillis();
        currentRequest = request;
        // Stores the request's own timing object, so the loadedAt that onLoaded sets later also
        // shows in the cache.
        adInfoCache.put(request.pageName, request.timing);
        task.load();
    }

    /**
     * Chooses a task by page name. Each branch takes an ad from a rule singleton, tracks its type
     * (or a fallback text when the ad is null), and wraps it, passing the ad through even when it
     * is null. The method returns a task in every case, so the listener chain can keep running.
     */
    public AdTask createAd(PageEntry request) {
        String pageName = request.pageName;
        if (pageName.equals(StringDecoder.decode(new byte[]{}, ""))) {
            InterstitialTextAd textAd = (InterstitialTextAd) OpenRule.getInstance().takeValid();
            ActivityTracker.track(StringDecoder.decode(new byte[]{}, "")
                    + (textAd == null ? StringDecoder.decode(new byte[]{}, "") : textAd.getAdType()));
            return new PreloadAdTask(textAd, new AdOptions());

        } else if (pageName.equals(StringDecoder.decode(new byte[]{}, ""))) {
            if (shouldLoad(request)) {
                VivoRewardAd rewardAd = (VivoRewardAd) TextRule.getInstance().takeValid();
                ActivityTracker.track(StringDecoder.decode(new byte[]{}, "")
                        + (rewardAd == null ? StringDecoder.decode(new byte[]{}, "") : rewardAd.getAdType()));
                return new InterstitialAdLoader(rewardAd, new RewardVideoAdListener(), true);
            }
            // Returned when shouldLoad throttles the page, so the queue still moves on.
            return new EmptyAdTask();

        } else if (pageName.equals(StringDecoder.decode(new byte[]{}, ""))) {
            if (ReadyStates.isBannerReady()) {
                VivoNativeExpressAd expressAd = (VivoNativeExpressAd) StrictRule.getInstance().takeValid();
                ActivityTracker.track(StringDecoder.decode(new byte[]{}, "") +
                        (expressAd == null ? StringDecoder.decode(new byte[]{}, "") : expressAd.getAdType()));
                return new DelayedAd(expressAd, new NativeExpressAdHolder(), -1);
            }

        } else if (pageName.equals(StringDecoder.decode(new byte[]{}, ""))) {
            // This page needs both the banner and the interstitial readiness flags.
            if (ReadyStates.isBannerReady() && ReadyStates.isInterstitialReady()) {
                VivoNativeExpressAd expressAd = (VivoNativeExpressAd) StrictRule.getInstance().takeValid();
                ActivityTracker.track(StringDecoder.decode(new byte[]{}, "") +
                        (expressAd == null ? StringDecoder.decode(new byte[]{}, "") : expressAd.getAdType()));
                return new DelayedAd(expressAd, new NativeExpressAdHolder(), -1);
            }

        } else if (pageName.equals(StringDecoder.decode(new byte[]{}, ""))) {
            if (ReadyStates.isBannerReady()) {
                VivoNativeExpressAd expressAd = (VivoNativeExpressAd) StrictRule.getInstance().takeValid();
                ActivityTracker.track(StringDecoder.decode(new byte[]{}, "")
                        + (expressAd == null ? StringDecoder.decode(new byte[]{}, "") : expressAd.getAdType()));
                return new DelayedAd(expressAd, new NativeExpressAdHolder(), -1);
            }
        }
        // Reached for an unmatched page name, or when a readiness check fails and its branch falls
        // through.
        return new EmptyAdTask();
    }
}
