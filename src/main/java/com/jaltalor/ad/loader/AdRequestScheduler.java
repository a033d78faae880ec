/*
 * Keeps a deque of page entries and runs them one at a time as ad tasks, loading each only while
 * the app is in the foreground. start() and enqueue() begin a chain through startIfIdle and
 * scheduleRun. processNext polls the head and posts loadCurrent, which builds a task with
 * createLoader and attaches loadListener. The listener's callbacks refill the queue or push new
 * entries, then post the next run, so the chain goes on until processNext finds the deque empty
 * and clears isRunning. fillQueue adds one entry to an empty deque, picked by the slot pool.
 */
package com.jaltalor.ad.loader;

import com.StringDecoder;
import com.jaltalor.ad.AdType;
import com.jaltalor.ad.callback.AdOptions;
import com.jaltalor.ad.callback.VideoAdParams;
import com.jaltalor.ad.callback.ExpressAdDisplay;
import com.jaltalor.ad.callback.InterstitialOverlay;
import com.jaltalor.ad.callback.InterstitialThemeController;
import com.jaltalor.ad.callback.NativeExpressAdHolder;
import com.jaltalor.ad.callback.RewardVideoAd;
import com.jaltalor.ad.callback.RewardVideoAdListener;
import com.jaltalor.ad.callback.RewardVideoOverlay;
import com.jaltalor.ad.flow.AdTask;
import com.jaltalor.ad.flow.DelayedAd;
import com.jaltalor.ad.flow.EmptyAdTask;
import com.jaltalor.ad.flow.FallbackAd;
import com.jaltalor.ad.flow.InterstitialAdLoader;
import com.jaltalor.ad.flow.PreloadAdTask;
import com.jaltalor.ad.flow.QueuedAd;
import com.jaltalor.ad.flow.ShowAdTask;
import com.jaltalor.ad.icon.InterstitialTextAd;
import com.jaltalor.ad.icon.InterstitialVideoAd;
import com.jaltalor.ad.icon.VivoNativeExpressAd;
import com.jaltalor.ad.icon.VivoRewardAd;
import com.jaltalor.ad.pagecache.PageEntry;
import com.jaltalor.ad.policy.OpenRule;
import com.jaltalor.ad.policy.SimpleRule;
import com.jaltalor.ad.policy.StrictRule;
import com.jaltalor.ad.policy.TextRule;
import com.jaltalor.app.ActivityTracker;
import com.jaltalor.app.TaskScheduler;
import com.jaltalor.common.LogUtils;

import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Pending queue + automatic fill.
 * Entries are dequeued one at a time; each waits until the app is in the
 * foreground before its ad task is created and run.
 * <p>
 * foreground states:
 * <ul>
 *   <li>true — run the current entry immediately</li>
 *   <li>false — register a one-shot {@link ActivityTracker.ActivityLifecycleCallback}
 *       and wait</li>
 * </ul>
 * <p>
 * On each onShown():
 * <ol>
 *   <li>fill queue if empty</li>
 *   <li>schedule the next entry</li>
 * </ol>
 * <p>
 * On each onStatusChanged():
 * <ol>
 *   <li>NATIVE, INTERSTITIAL or REWARD → new request (enqueue)</li>
 *   <li>any other type → fill queue if empty</li>
 *   <li>schedule the next entry</li>
 * </ol>
 */
public class AdRequestScheduler {

    /** Pending requests. fillQueue appends; the enqueue methods push to the front. */
    private final Deque<PageEntry> pendingRequests = new ConcurrentLinkedDeque<>();

    /**
     * True from the moment a chain starts until processNext finds the deque empty. While it is
     * true, enqueue only adds its entry and the running chain picks it up. It is volatile so
     * posted tasks and listener callbacks see the latest value.
     */
    private volatile boolean isRunning = false;

    /**
     * Timeout given to the entry built on the first fillQueue refill; later refills use timeoutMs.
     * Both are kept in milliseconds.
     */
    private final int firstTimeoutMs;
    private final int timeoutMs;
    /**
     * Parsed from the constructor string; fillQueue asks it for the next slot name each time the
     * deque runs dry.
     */
    private final IdPool slotConfig;
    /**
     * Counts only refills that passed the empty check; the value 1 selects firstTimeoutMs.
     */
    private final AtomicInteger loadCount = new AtomicInteger();

    /**
     * Converts both timeouts from seconds to milliseconds, so (5, 30) gives 5000 and 30000. Each
     * seconds value must stay at or below 2147483 for the product to fit an int.
     */
    public AdRequestScheduler(int firstTimeoutSec, int timeoutSec, String slotConfig) {
        this.firstTimeoutMs = firstTimeoutSec * 1000;
        this.timeoutMs = timeoutSec * 1000;
        this.slotConfig = IdPool.parse(slotConfig);
    }

    // ======================== public API ========================

    /** Enqueue at the head of the queue (next in line). */
    public void enqueueFirst(PageEntry entry) {
        // Unlike enqueue, this does not start processing; the entry waits until start() runs or an
        // active chain reaches it.
        pendingRequests.offerFirst(entry);
    }

    public void start() {
        LogUtils.d(StringDecoder.decode(new byte[]{}, "") + slotConfig);
        // Seeds the deque before starting so the first run has an entry; a deque that already
        // holds entries is left as it is.
        fillQueue();
        startIfIdle();
    }

    /** Enqueue at the head of the queue and start processing if idle. */
    public void enqueue(PageEntry entry) {
        LogUtils.d(StringDecoder.decode(new byte[]{}, "") + entry.label);
        // Pushed to the front, so it runs before any entries fillQueue appended at the back.
        pendingRequests.offerFirst(entry);
        startIfIdle();
    }

    private void startIfIdle() {
        LogUtils.v(StringDecoder.decode(new byte[]{}, "") + isRunning);
        // Only a call made while idle posts a run; calls made during an active chain just leave
        // their entry in the deque.
        if (!isRunning) {
            isRunning = true;
            scheduleRun();
        }
    }

    /**
     * Posts processing of the next queued entry.
     */
    private void scheduleRun() {
        TaskScheduler.schedule(() -> processNext());
    }

    private void processNext() {
        // The head is the most recently enqueued entry or, if none, the oldest entry fillQueue
        // appended.
        PageEntry next = pendingRequests.pollFirst();
        if (next != null) {
            LogUtils.i(StringDecoder.decode(new byte[]{}, "") + next.label);
            // Passes the entry's pageIndex as the second argument to TaskScheduler.schedule; the
            // load itself happens in loadCurrent.
            TaskScheduler.schedule(() -> loadCurrent(next), next.pageIndex);
        } else {
            LogUtils.i(StringDecoder.decode(new byte[]{}, ""));
            isRunning = false;  // idle until startIfIdle() runs again
        }
    }

    private void loadCurrent(PageEntry currentRequest) {
        LogUtils.e(StringDecoder.decode(new byte[]{}, "") + ActivityTracker.isForeground()
                + StringDecoder.decode(new byte[]{}, "") + currentRequest);
        // Loads only in the foreground; otherwise the entry is held by a one-shot lifecycle
        // callback and retried when the app returns.
        if (ActivityTracker.isForeground()) {
            if (currentRequest != null) {
                AdTask task = createLoader(currentRequest);
                // The listener is what continues the chain: without it no callback would post the
                // next run, and isRunning would stay true with nothing being processed.
                task.setListener(loadListener);
                task.load();
            } else {
                // A null entry has nothing to load, so the chain moves straight on to the next
                // queued entry.
                scheduleRun();
            }
        } else {
            // Nothing is posted here; the chain pauses until onForeground calls loadCurrent again
            // with the same entry.
            ActivityTracker.register(foregroundListener(currentRequest));
        }
    }

    /**
     * Foreground one-shot: unregister then run the given entry.
     */
    private ActivityTracker.ActivityLifecycleCallback foregroundListener(PageEntry currentRequest) {
        return new ActivityTracker.ActivityLifecycleCallback() {
            @Override public void onForeground() {
                // Unregisters first so the callback fires at most once per waiting entry, then
                // re-enters loadCurrent, which checks the foreground state again.
                ActivityTracker.unregister(this);
                LogUtils.w(StringDecoder.decode(new byte[]{}, ""));
                loadCurrent(currentRequest);
            }
        };
    }

    /**
     * Shared by every task createLoader builds; each callback decides what to queue next and then
     * posts exactly one next run.
     */
    private final AdTask.Listener loadListener = new AdTask.Listener() {
        @Override
        public void onShown(AdTask task) {
            LogUtils.d(StringDecoder.decode(new byte[]{}, "") + task.type + StringDecoder.decode(new byte[]{}, ""));
            // Refills only when the deque is empty, so entries already waiting keep their order.
            fillQueue();
            scheduleRun();
        }

        @Override
        public void onStatusChanged(AdTask task, AdTask.Status result) {
            LogUtils.w(StringDecoder.decode(new byte[]{}, "") + task.type + StringDecoder.decode(new byte[]{}, "") + result);
            // NATIVE, INTERSTITIAL and REWARD each push a fresh entry to the head so it runs next.
            // Because isRunning is already true here, enqueue does not post a second run;
            // scheduleRun below picks the entry up.
            if (task.type == AdType.NATIVE) {
                enqueue(PageEntry.of(StringDecoder.decode(new byte[]{}, "")));
            } else {
                if (task.type == AdType.INTERSTITIAL
                        || task.type == AdType.REWARD) {
                    enqueue(PageEntry.of(StringDecoder.decode(new byte[]{}, "")));
                } else {
                    // Any other type only tops up an empty deque.
                    fillQueue();
                }
            }
            scheduleRun();
        }
    };

    /**
     * Maps the entry's page name to one of twelve variants, takes an ad object from the matching
     * rule singleton and wraps it with a display helper in a task. A null pageName throws
     * NullPointerException at hashCode.
     */
    public AdTask createLoader(PageEntry entry) {
        String pageName = entry.pageName;
        LogUtils.d(StringDecoder.decode(new byte[]{}, "") + pageName);
        // String switch: the hash selects a candidate and equals() confirms it
        int index = 7;
        switch (pageName.hashCode()) {
            case -1509663536:
                if (pageName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    break;
                }
                index = -1;
                break;
            case -1509663505:
                if (pageName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 1;
                    break;
                }
                index = -1;
                break;
            case -1509663292:
                if (pageName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 3;
                    break;
                }
                index = -1;
                break;
            case -1509663179:
                if (pageName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 11;
                    break;
                }
                index = -1;
                break;
            case -1509663071:
                if (pageName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 10;
                    break;
                }
                index = -1;
                break;
            case 912290066:
                if (pageName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 8;
                    break;
                }
                index = -1;
                break;
            case 912290074:
                if (pageName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 9;
                    break;
                }
                index = -1;
                break;
            case 912290608:
                if (pageName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 6;
                    break;
                }
                index = -1;
                break;
            case 912319857:
                if (pageName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 2;
                    break;
                }
                index = -1;
                break;
            case 912320399:
                if (pageName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 0;
                    break;
                }
                index = -1;
                break;
            case 912524550:
                if (pageName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 4;
                    break;
                }
                index = -1;
                break;
            case 912524558:
                if (pageName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 5;
                    break;
                }
                index = -1;
                break;
            default:
                index = -1;
                break;
        }
        // Names that matched nothing (-1) fall to default and get an EmptyAdTask without tracking.
        switch (index) {
            case 0: {
                // Variants 0, 6 and 10 use nextItem and track a fixed label. The others use
                // takeValid, whose result may be null, and track either the ad type or a fixed
                // label for the null case. Each cast throws ClassCastException if the rule returns
                // another type.
                VivoNativeExpressAd nativeAd = (VivoNativeExpressAd) StrictRule.getInstance().nextItem();
                ActivityTracker.track(StringDecoder.decode(new byte[]{}, ""));
                return new ShowAdTask(nativeAd, new NativeExpressAdHolder());
            }
            case 1: {
                VivoNativeExpressAd nativeAd = (VivoNativeExpressAd) StrictRule.getInstance().takeValid();
                ActivityTracker.track(StringDecoder.decode(new byte[]{}, "") + (nativeAd == null? StringDecoder.decode(new byte[]{}, "") : nativeAd.getAdType()));
                // Variants 1 and 2 take from StrictRule in the same way and differ only in the
                // display helper; both pass -1 as the third DelayedAd argument.
                return new DelayedAd(nativeAd, new NativeExpressAdHolder(), -1);
            }
            case 2: {
                VivoNativeExpressAd nativeAd = (VivoNativeExpressAd) StrictRule.getInstance().takeValid();
                ActivityTracker.track(StringDecoder.decode(new byte[]{}, "") + (nativeAd == null? StringDecoder.decode(new byte[]{}, "") : nativeAd.getAdType()));
                return new DelayedAd(nativeAd, new ExpressAdDisplay(), -1);
            }
            case 3: {
                VivoRewardAd rewardAd = (VivoRewardAd) TextRule.getInstance().takeValid();
                ActivityTracker.track(StringDecoder.decode(new byte[]{}, "") + (rewardAd == null? StringDecoder.decode(new byte[]{}, "") : rewardAd.getAdType()));
                // Variants 3 to 5 take a reward ad from TextRule and differ only in the listener
                // or overlay passed to InterstitialAdLoader; a null ad is passed on as is.
                return new InterstitialAdLoader(rewardAd, new RewardVideoAdListener());
            }
            case 4: {
                VivoRewardAd rewardAd = (VivoRewardAd) TextRule.getInstance().takeValid();
                ActivityTracker.track(StringDecoder.decode(new byte[]{}, "") + (rewardAd == null? StringDecoder.decode(new byte[]{}, "") : rewardAd.getAdType()));
                return new InterstitialAdLoader(rewardAd, new RewardVideoAd());
            }
            case 5: {
                VivoRewardAd rewardAd = (VivoRewardAd) TextRule.getInstance().takeValid();
                ActivityTracker.track(StringDecoder.decode(new byte[]{}, "") + (rewardAd == null? StringDecoder.decode(new byte[]{}, "") : rewardAd.getAdType()));
                return new InterstitialAdLoader(rewardAd, new RewardVideoOverlay());
            }
            case 6: {
                InterstitialTextAd interstitialTextAd = (InterstitialTextAd) OpenRule.getInstance().nextItem();
                ActivityTracker.track(StringDecoder.decode(new byte[]{}, ""));
                return new QueuedAd(interstitialTextAd, new AdOptions());
            }
            case 7: {
                // Variants 7 to 9 take from OpenRule with takeValid and build a PreloadAdTask,
                // where variant 6 used nextItem and a QueuedAd.
                InterstitialTextAd interstitialTextAd = (InterstitialTextAd) OpenRule.getInstance().takeValid();
                ActivityTracker.track(StringDecoder.decode(new byte[]{}, "") + (interstitialTextAd == null? StringDecoder.decode(new byte[]{}, "") : StringDecoder.decode(new byte[]{}, "")));
                return new PreloadAdTask(interstitialTextAd, new AdOptions());
            }
            case 8: {
                InterstitialTextAd interstitialTextAd = (InterstitialTextAd) OpenRule.getInstance().takeValid();
                ActivityTracker.track(StringDecoder.decode(new byte[]{}, "") + (interstitialTextAd == null? StringDecoder.decode(new byte[]{}, "") : StringDecoder.decode(new byte[]{}, "")));
                return new PreloadAdTask(interstitialTextAd, new InterstitialOverlay());
            }
            case 9: {
                InterstitialTextAd interstitialTextAd = (InterstitialTextAd) OpenRule.getInstance().takeValid();
                ActivityTracker.track(StringDecoder.decode(new byte[]{}, "") + (interstitialTextAd == null? StringDecoder.decode(new byte[]{}, "") : StringDecoder.decode(new byte[]{}, "")));
                return new PreloadAdTask(interstitialTextAd, new InterstitialThemeController());
            }
            case 10: {
                InterstitialVideoAd videoAd = (InterstitialVideoAd) SimpleRule.getInstance().nextItem();
                ActivityTracker.track(StringDecoder.decode(new byte[]{}, ""));
                return new FallbackAd(videoAd, new VideoAdParams());
            }
            case 11:
                // Variant 11 records a tracking event but loads nothing; default returns the same
                // kind of empty task without tracking.
                ActivityTracker.track(StringDecoder.decode(new byte[]{}, ""));
                return new EmptyAdTask();
            default:
                return new EmptyAdTask();
        }
    }

    // ======================== queue filling ========================

    private void fillQueue() {
        // Returns early on a non-empty deque, so each call adds at most one entry and loadCount is
        // not advanced while entries are still waiting.
        if (!pendingRequests.isEmpty()) {
            return;
        }
        // Each refill advances the slot pool by one name.
        String slotName = slotConfig.next();
        // Only the first refill that passes the empty check gets firstTimeoutMs: with (5, 30) the
        // first appended entry carries 5000 and every later one 30000.
        int timeout = loadCount.incrementAndGet() == 1 ? firstTimeoutMs : timeoutMs;
        // Starts at 1 because the 2045200 case only breaks on a match, which selects variant 1;
        // failed matches and unknown hashes set -1.
        int index = 1;
        LogUtils.d(StringDecoder.decode(new byte[]{}, "") + slotName);
        // String switch: the hash selects a candidate and equals() confirms it
        switch (slotName.hashCode()) {
            case 2126:
                if (slotName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 0;
                    break;
                }
                index = -1;
                break;
            case 2370:
                if (slotName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 6;
                    break;
                }
                index = -1;
                break;
            case 2483:
                if (slotName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 9;
                    break;
                }
                index = -1;
                break;
            case 2591:
                if (slotName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 3;
                    break;
                }
                index = -1;
                break;
            case 2842:
                if (slotName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 4;
                    break;
                }
                index = -1;
                break;
            case 2045200:
                if (slotName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    break;
                }
                index = -1;
                break;
            case 2045208:
                if (slotName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 2;
                    break;
                }
                index = -1;
                break;
            case 2279684:
                if (slotName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 7;
                    break;
                }
                index = -1;
                break;
            case 2279692:
                if (slotName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 8;
                    break;
                }
                index = -1;
                break;
            case 2733276:
                if (slotName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    index = 5;
                    break;
                }
                index = -1;
                break;
            default:
                index = -1;
                break;
        }
        // Each variant appends one entry at the back with the chosen timeout. An unknown slot name
        // appends nothing, so the next processNext ends the chain unless something else was
        // enqueued.
        switch (index) {
            case 0:
                pendingRequests.offerLast(PageEntry.of(
                        StringDecoder.decode(new byte[]{}, ""),
                        timeout));
                break;
            case 1:
                pendingRequests.offerLast(PageEntry.of(
                        StringDecoder.decode(new byte[]{}, ""),
                        timeout));
                break;
            case 2:
                pendingRequests.offerLast(PageEntry.of(
                        StringDecoder.decode(new byte[]{}, ""),
                        timeout));
                break;
            case 3:
                pendingRequests.offerLast(PageEntry.of(
                        StringDecoder.decode(new byte[]{}, ""),
                        timeout));
                break;
            case 4:
                pendingRequests.offerLast(PageEntry.of(
                        StringDecoder.decode(new byte[]{}, ""),
                        timeout));
                break;
            case 5:
                pendingRequests.offerLast(PageEntry.of(
                        StringDecoder.decode(new byte[]{}, ""),
                        timeout));
                break;
            case 6:
                pendingRequests.offerLast(PageEntry.of(
                        StringDecoder.decode(new byte[]{}, ""),
                        timeout));
                break;
            case 7:
                pendingRequests.offerLast(PageEntry.of(
                        StringDecoder.decode(new byte[]{}, ""),
                        timeout));
                break;
            case 8:
                pendingRequests.offerLast(PageEntry.of(
                        StringDecoder.decode(new byte[]{}, ""),
                        timeout));
                break;
            case 9:
                pendingRequests.offerLast(PageEntry.of(
                        StringDecoder.decode(new byte[]{}, ""),
                        timeout));
                break;
            default:
                break;
        }
    }

}
