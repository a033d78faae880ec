/*
 * Three millisecond timestamps for one page, all starting at 0. toString prints them in order with
 * decoded labels.
 */
package com.jaltalor.ad.pagecache;

import com.StringDecoder;

public class TimeRecord {
    public long startedAt = 0;
    public long endedAt = 0;
    public long loadedAt = 0;

    @Override
    public String toString() {
        return StringDecoder.decode(new byte[]{}, "") + startedAt
                + StringDecoder.decode(new byte[]{}, "") + endedAt
                + StringDecoder.decode(new byte[]{}, "") + loadedAt + "";
    }
}
