/*
 * Keeps a buffer of preloaded ads filled toward targetSize by scheduling staggered loads on
 * TaskScheduler. setSources discards the buffer and starts filling after initialDelaySeconds.
 * takeValid removes the first item that allowsItem passes and then asks for a refill, while
 * evictOne drops a disallowed item, or the oldest once the buffer is over maxSize. Loads in flight
 * are counted in pendingCount, so planning counts both held and pending items. Each load's
 * callback buffers the ad if acceptsItem approves it, otherwise destroys it, and then decrements
 * the count.
 */
package com.jaltalor.ad.policy;

import com.StringDecoder;
import com.jaltalor.ad.icon.Ad;
import com.jaltalor.app.TaskScheduler;
import com.jaltalor.common.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class PreloadPool<T extends Ad> extends RotatingList<T> {

    /**
     * Ready ads, oldest first. Load callbacks add to this list without itemLock, so a
     * copy-on-write list keeps concurrent reads and adds consistent.
     */
    private final List<T> items = new CopyOnWriteArrayList<>();
    /**
     * Loads scheduled but not yet answered; requestLoads increments it and each onReady or
     * onFailed decrements it.
     */
    private final AtomicInteger pendingCount = new AtomicInteger();
    /**
     * Epoch second of the latest load slot handed out, used to keep loads intervalSeconds apart.
     */
    private final AtomicLong lastRequestTime = new AtomicLong();
    /**
     * Serialises fillToTarget so two fills cannot both plan from the same counts and overshoot
     * targetSize.
     */
    private final Lock fillLock = new ReentrantLock();
    /**
     * Guards the index-based scans and removals in evictOne and takeValid against each other.
     */
    private final Lock itemLock = new ReentrantLock();

    private final int targetSize;
    private final int maxSize;
    private final int initialDelaySeconds;
    private final int intervalSeconds;

    protected PreloadPool(String name, int targetSize, int maxSize, int initialDelaySeconds, int intervalSeconds) {
        super(name);
        this.targetSize = targetSize;
        this.maxSize = maxSize;
        this.initialDelaySeconds = initialDelaySeconds;
        this.intervalSeconds = intervalSeconds;
    }

    @Override
    public void setSources(String[] sources) {
        super.setSources(sources);
        for (T item : items) {
            item.destroy();
        }
        items.clear();
        pendingCount.set(0);
        // The first fill waits initialDelaySeconds, and preload only schedules it if the new list
        // has sources.
        TaskScheduler.schedule(this::preload, initialDelaySeconds);
    }

    public int size() {
        return items.size();
    }

    public void preload() {
        scheduleFill();
    }

    public T evictOne() {
        LogUtils.d(name + StringDecoder.decode(new byte[]{}, "") + items.size());
        try {
            itemLock.lock();

            // Disallowed items go first, scanning from the oldest; only one is removed per call.
            for (int i = 0; i < items.size(); i++) {
                if (!allowsItem(items.get(i))) {
                    return items.remove(i);
                }
            }

            // Only when every item is allowed does size matter: with maxSize 3, four items drop
            // index 0, while three return null.
            if (items.size() > maxSize) {
                return items.remove(0);
            }

            return null;
        } finally {
            itemLock.unlock();
        }
    }

    public T takeValid() {
        LogUtils.d(name + StringDecoder.decode(new byte[]{}, "") + items.size());
        try {
            itemLock.lock();
            T ad = null;

            for (int i = 0; i < items.size(); i++) {
                if (allowsItem(items.get(i))) {
                    ad = items.remove(i);
                    break;
                }
            }

            // The refill is requested even when nothing was found, so an empty buffer still
            // triggers loads.
            scheduleFill();
            return ad;
        } finally {
            itemLock.unlock();
        }
    }

    private void scheduleFill() {
        LogUtils.d(name + StringDecoder.decode(new byte[]{}, "") + isEmpty());
        // Without sources nothing could be loaded, so no fill is scheduled.
        if (!isEmpty()) {
            TaskScheduler.schedule(this::fillToTarget);
        }
    }

    private void fillToTarget() {
        fillLock.lock();
        try {
            // Counts held plus pending items: with targetSize 3, one held and one pending give
            // plan 2, so one load is requested.
            int plan = items.size() + pendingCount.get();
            LogUtils.d(name + StringDecoder.decode(new byte[]{}, "") + plan);
            if (plan >= targetSize) {
                LogUtils.d(name + StringDecoder.decode(new byte[]{}, "") + items.size() + StringDecoder.decode(new byte[]{}, "") + pendingCount.get());
                return;
            }
            requestLoads(targetSize - plan);
        } finally {
            fillLock.unlock();
        }
    }

    // Schedules the given number of loads, keeping them at least intervalSeconds apart.
    private void requestLoads(int count) {
        // Whole seconds, matching lastRequestTime and intervalSeconds.
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < count; i++) {
            long at;
            int delay;
            // If a full interval has passed since the last slot, the first load runs now;
            // otherwise it waits for that slot. For example, with interval 10, last 100 and now
            // 105, it runs at 110 with delay 5.
            if (i == 0) {
                at = lastRequestTime.get() + intervalSeconds;
                if (now >= at) {
                    lastRequestTime.set(now);
                    at = now;
                    delay = 0;
                } else {
                    lastRequestTime.set(at);
                    delay = (int) (at - now);
                }
            } else {
                // Each later load goes one interval after the later of the last slot and now, so
                // the example above continues at 120 with delay 15.
                at = lastRequestTime.updateAndGet(last -> nextSlot(now, last));
                delay = (int) (at - now);
            }
            LogUtils.d(name + StringDecoder.decode(new byte[]{}, "") + at + StringDecoder.decode(new byte[]{}, "") + delay);
            if (delay == 0) {
                TaskScheduler.schedule(this::tryLoad);
            } else {
                TaskScheduler.schedule(this::tryLoad, delay);
            }
            // Counted when scheduled, so a concurrent fill already sees it in its plan.
            pendingCount.incrementAndGet();
        }
    }

    private long nextSlot(long now, long last) {
        return Math.max(last, now) + intervalSeconds;
    }

    private void tryLoad() {
        if (isEmpty()) {
            LogUtils.w(name + StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        // pendingCount already includes this load, so a sum equal to targetSize still loads:
        // target 3, one held and two pending give 3, which is at most 3.
        if (pendingCount.get() + items.size() <= targetSize) {
            LogUtils.d(name + StringDecoder.decode(new byte[]{}, "") + pendingCount.get());
            loadNext();
        }
    }

    private void loadNext() {
        String url = nextSource();
        LogUtils.d(name + StringDecoder.decode(new byte[]{}, "") + url);
        T item = createItem(url);
        item.setCallback(new Ad.Callback() {
            @Override
            public void onReady(String str) {
                LogUtils.i(name + StringDecoder.decode(new byte[]{}, "") + items.size() + StringDecoder.decode(new byte[]{}, "") + item);
                if (acceptsItem(item)) {
                    items.add(item);
                } else {
                    item.destroy();
                }
                // The item is added before the decrement, so a plan made in between overcounts
                // rather than undercounts.
                pendingCount.decrementAndGet();
            }

            @Override
            public void onFailed(String error) {
                LogUtils.w(name + StringDecoder.decode(new byte[]{}, "") + error + StringDecoder.decode(new byte[]{}, "") + items.size());
                pendingCount.decrementAndGet();
                item.destroy();
            }
        });
        // The callback is attached before loading so it is in place whenever the load reports.
        item.load();
    }

    /**
     * Applied when a load finishes; false means the ad is destroyed instead of buffered.
     */
    protected abstract boolean acceptsItem(T ad);

    /**
     * Applied when taking or evicting: takeValid hands out the first passing item and evictOne
     * removes the first failing one.
     */
    protected abstract boolean allowsItem(T ad);
}
