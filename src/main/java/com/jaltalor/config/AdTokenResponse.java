/*
 * Holds seven arrays of ad ID strings, one per group, and offers emptiness checks, copying,
 * merging and comparison. copy and merge both pass arrays through ArrayUtils.copy, and merge
 * replaces only the groups the incoming response actually fills. isEqual relies on toString, which
 * joins every group in a fixed order, so a change to one of these methods needs a matching change
 * to the other.
 */
package com.jaltalor.config;

import com.StringDecoder;
import com.alibaba.fastjson.annotation.JSONField;
import com.jaltalor.common.ArrayUtils;

/**
 * 广告ID响应
 */
public class AdTokenResponse {
    /**
     * Each group starts as an empty array rather than null, so toString and isEmpty work on a
     * freshly built instance.
     */
    public String[] cpIds = new String[0];
    public String[] hfIds = new String[0];
    public String[] jlIds = new String[0];
    public String[] kpIds = new String[0];
    public String[] qpIds = new String[0];
    public String[] xftbIds = new String[0];
    public String[] ysIds = new String[0];

    /**
     * Equality is judged on the joined string forms of both objects, so a null argument throws
     * NullPointerException.
     */
    public boolean isEqual(AdTokenResponse adIds) {
        return toString().equals(adIds.toString());
    }

    private boolean isIdsEmpty(String[] ids) {
        if (ids == null)
            return true;
        return ids.length == 0;
    }

    /**
     * Excluded from fastjson output so this computed flag is not written as a JSON property; it is
     * true only when all seven groups are null or zero-length.
     */
    @JSONField(serialize = false)
    public boolean isEmpty() {
        return isIdsEmpty(cpIds) && isIdsEmpty(hfIds) && isIdsEmpty(jlIds) && isIdsEmpty(kpIds) && isIdsEmpty(qpIds) && isIdsEmpty(xftbIds) && isIdsEmpty(ysIds);
    }

    public AdTokenResponse copy() {
        AdTokenResponse cp = new AdTokenResponse();
        cp.cpIds = ArrayUtils.copy(cpIds);
        cp.hfIds = ArrayUtils.copy(hfIds);
        cp.jlIds = ArrayUtils.copy(jlIds);
        cp.kpIds = ArrayUtils.copy(kpIds);
        cp.qpIds = ArrayUtils.copy(qpIds);
        cp.xftbIds = ArrayUtils.copy(xftbIds);
        cp.ysIds = ArrayUtils.copy(ysIds);
        return cp;
    }

    /**
     * Overwrites a group only when the incoming one is non-null and non-empty: with cpIds {"a"}
     * here and an incoming cpIds {} plus hfIds {"b","c"}, cpIds stays {"a"} and hfIds becomes
     * {"b","c"}. A null argument throws NullPointerException.
     */
    public void merge(AdTokenResponse adIds) {
        if (checkArrayIsNotEmpty(adIds.cpIds)) {
            this.cpIds = ArrayUtils.copy(adIds.cpIds);
        }
        if (checkArrayIsNotEmpty(adIds.hfIds)) {
            this.hfIds = ArrayUtils.copy(adIds.hfIds);
        }
        if (checkArrayIsNotEmpty(adIds.jlIds)) {
            this.jlIds = ArrayUtils.copy(adIds.jlIds);
        }
        if (checkArrayIsNotEmpty(adIds.kpIds)) {
            this.kpIds = ArrayUtils.copy(adIds.kpIds);
        }
        if (checkArrayIsNotEmpty(adIds.qpIds)) {
            this.qpIds = ArrayUtils.copy(adIds.qpIds);
        }
        if (checkArrayIsNotEmpty(adIds.xftbIds)) {
            this.xftbIds = ArrayUtils.copy(adIds.xftbIds);
        }
        if (checkArrayIsNotEmpty(adIds.ysIds)) {
            this.ysIds = ArrayUtils.copy(adIds.ysIds);
        }
    }

    /**
     * Exact inverse of isIdsEmpty, used by merge to decide whether an incoming group replaces the
     * current one.
     */
    private boolean checkArrayIsNotEmpty(String[] ids) {
        return ids != null && ids.length > 0;
    }


    @Override
    public String toString() {
        // String.join throws NullPointerException on a null array, so every group must be non-null
        // before this is called; isEqual and ConfigBundle.toString both depend on it.
        return StringDecoder.decode(new byte[]{}, "")
                + String.join(StringDecoder.decode(new byte[]{}, ""), cpIds) + ""
                + StringDecoder.decode(new byte[]{}, "")
                + String.join(StringDecoder.decode(new byte[]{}, ""), hfIds) + ""
                + StringDecoder.decode(new byte[]{}, "")
                + String.join(StringDecoder.decode(new byte[]{}, ""), jlIds) + ""
                + StringDecoder.decode(new byte[]{}, "")
                + String.join(StringDecoder.decode(new byte[]{}, ""), kpIds) + ""
                + StringDecoder.decode(new byte[]{}, "")
                + String.join(StringDecoder.decode(new byte[]{}, ""), qpIds) + ""
                + StringDecoder.decode(new byte[]{}, "")
                + String.join(StringDecoder.decode(new byte[]{}, ""), xftbIds) + ""
                + StringDecoder.decode(new byte[]{}, "")
                + String.join(StringDecoder.decode(new byte[]{}, ""), ysIds) + "";
    }
}
