/*
 * Holds one named, indexed page and a TimeRecord whose start time is stamped when the entry is
 * built. The label is fixed at construction, and toString returns it. PageList builds these
 * entries through the of factories.
 */
package com.jaltalor.ad.pagecache;

import com.StringDecoder;

public class PageEntry {
    /**
     * Created for each entry, so entries never share timing.
     */
    public final TimeRecord timing;
    public final String pageName;
    public final int pageIndex;
    public final String label;

    /**
     * The label is joined once from the name, a decoded string and the index, so later changes
     * cannot alter what toString prints. startedAt comes from the wall clock in milliseconds at
     * this moment.
     */
    public PageEntry(String pageName, int pageIndex) {
        this.pageName = pageName;
        this.pageIndex = pageIndex;
        this.label = pageName + StringDecoder.decode(new byte[]{}, "") + pageIndex;
        timing = new TimeRecord();
        timing.startedAt = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return label;
    }

    public static PageEntry of(String pageName, int pageIndex) {
        return new PageEntry(pageName, pageIndex);
    }

    /**
     * Uses index 0, the same index PageList gives a lone page.
     */
    public static PageEntry of(String pageName) {
        return of(pageName, 0);
    }

    /**
     * Each tag is decoded once, when the class is initialised, and then held as a constant.
     */
    public static final String tag01 = StringDecoder.decode(new byte[]{}, "");
    public static final String tag02 = StringDecoder.decode(new byte[]{}, "");
    public static final String tag03 = StringDecoder.decode(new byte[]{}, "");
    public static final String tag04 = StringDecoder.decode(new byte[]{}, "");
    public static final String tag05 = StringDecoder.decode(new byte[]{}, "");
    public static final String tag06 = StringDecoder.decode(new byte[]{}, "");
    public static final String tag07 = StringDecoder.decode(new byte[]{}, "");
    public static final String tag08 = StringDecoder.decode(new byte[]{}, "");
    public static final String tag09 = StringDecoder.decode(new byte[]{}, "");
    public static final String tag10 = StringDecoder.decode(new byte[]{}, "");
    public static final String tag11 = StringDecoder.decode(new byte[]{}, "");
    public static final String tag12 = StringDecoder.decode(new byte[]{}, "");
    public static final String tag13 = StringDecoder.decode(new byte[]{}, "");
    public static final String tag14 = StringDecoder.decode(new byte[]{}, "");
}
