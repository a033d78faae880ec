/*
 * Small String array helpers: a null-safe copy that yields an empty array, and a bracketed text
 * form.
 */
package com.jaltalor.common;

import java.util.Arrays;

public final class ArrayUtils {

    public static String[] copy(String[] source) {
        return source == null ? new String[0] : source.clone();
    }

    public static String toText(String[] array) {
        return Arrays.toString(array);
    }
}
