/*
 * Turns a configuration string into an ordered list of PageEntry objects, keeping only tokens
 * whose name is in KNOWN_PAGES. of() returns the shared EMPTY instance for null input. Any other
 * string gets a new instance, parsed once in its constructor. After that, pages and pageNumber are
 * read through the getters. When exactly one known token remains, its index becomes the page
 * number instead of the entry's index.
 */
package com.jaltalor.ad.pagecache;

import android.util.Pair;

import com.StringDecoder;
import com.jaltalor.common.LogUtils;
import com.jaltalor.common.Numbers;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class PageList {
    /**
     * The private no-argument constructor skips parseSource, so this instance starts with no
     * pages.
     */
    private static final PageList EMPTY = new PageList();
    /**
     * A token is kept only if its name is in this set; all others are dropped.
     */
    private static final Set<String> KNOWN_PAGES = new HashSet<>();
    private final List<PageEntry> pages = new LinkedList<>();
    private final String source;
    /**
     * Stays 0 unless exactly one known token survives parsing.
     */
    private int pageNumber = 0;

    static {
        KNOWN_PAGES.add(StringDecoder.decode(new byte[]{}, ""));
    }

    private PageList() {
        this.source = "";
    }

    private PageList(String source) {
        this.source = source;
        parseSource();
    }

    /**
     * Returns the field itself, so changes made by a caller change this instance, including the
     * shared EMPTY one.
     */
    public List<PageEntry> getPages() {
        return pages;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public boolean isEmpty() {
        return pages.isEmpty();
    }

    /**
     * Only null maps to EMPTY. A string with no known names still gets its own empty instance.
     */
    public static PageList of(String conf) {
        LogUtils.d(StringDecoder.decode(new byte[]{}, "") + conf);
        if (conf == null) {
            return EMPTY;
        } else {
            return new PageList(conf);
        }
    }

    private void parseSource() {
        LogUtils.d(StringDecoder.decode(new byte[]{}, "") + source);
        // A token is either a bare name, which gets index 0, or a name and an index split by a
        // second decoded delimiter.
        String[] tokens = source.split(StringDecoder.decode(new byte[]{}, ""));
        List<Pair<String, Integer>> tmpList = new LinkedList<>();
        for (String token : tokens) {
            int index = 0;
            String alias = token;
            if (token.contains(StringDecoder.decode(new byte[]{}, ""))) {
                // Only the first two parts are read, and any further parts are ignored.
                String[] aliasConfig = token.split(StringDecoder.decode(new byte[]{}, ""));
                alias = aliasConfig[0];
                index = Numbers.parseInt(aliasConfig[1]);
            }
            if (KNOWN_PAGES.contains(alias)) {
                tmpList.add(new Pair<>(alias, index));
            }
        }
        // A single entry is stored with index 0 and its index becomes the page number
        if (tmpList.size() == 1) {
            // For example, one token with index 3 gives a single entry with index 0 and pageNumber
            // 3.
            Pair<String, Integer> pair = tmpList.remove(0);
            pages.add(PageEntry.of(pair.first, 0));
            pageNumber = pair.second;
        } else {
            // Keeps the configuration order and adds duplicate names again. With two or more
            // entries, pageNumber stays 0.
            for (Pair<String, Integer> pair : tmpList) {
                pages.add(PageEntry.of(pair.first, pair.second));
            }
        }
    }
}
