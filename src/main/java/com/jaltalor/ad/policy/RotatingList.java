/*
 * Cycles round-robin through a list of source strings and builds an item for each one via the
 * subclass's createItem. setSources replaces the list and picks a starting position from the
 * clock.
 */
package com.jaltalor.ad.policy;

import android.text.TextUtils;

import com.StringDecoder;
import com.jaltalor.ad.icon.Ad;
import com.jaltalor.common.LogUtils;
import com.jaltalor.common.ArrayUtils;

public abstract class RotatingList<T extends Ad> {
    private String[] sources = new String[0];
    private int index = 0;
    public final String name;

    protected RotatingList(String name) {
        this.name = name;
    }

    protected void setSources(String[] sources) {
        LogUtils.v(name + StringDecoder.decode(new byte[]{}, "") + ArrayUtils.toText(sources));
        this.sources = sources;
        randomizeIndex();
    }

    private void randomizeIndex() {
        if (sources.length == 0) return;
        // The current milliseconds modulo the length, so any index in range can come first.
        index = (int) (System.currentTimeMillis() % sources.length);
    }

    public int sourceCount() {
        return sources.length;
    }

    protected boolean isEmpty() {
        return sources.length == 0;
    }

    /**
     * Returns the current index and then advances it, wrapping at the end: with 3 sources and
     * index 2, it returns 2 and leaves 0.
     */
    protected int nextIndex() {
        if (sources.length == 0) return 0;
        int current = index;
        index = (index + 1) % sources.length;
        return current;
    }

    private String sourceAt(int i) {
        return sources[i];
    }

    protected String nextSource() {
        if (sources.length == 0) return null;
        return sourceAt(nextIndex());
    }

    protected abstract T createItem(String source);

    public T nextItem() {
        String url = nextSource();
        // Null for an empty list or an empty source string; otherwise each call builds a new item.
        if (TextUtils.isEmpty(url)) return null;
        return createItem(url);
    }
}
