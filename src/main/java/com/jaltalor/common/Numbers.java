/*
 * Parses integer text, returning 0 instead of throwing for null or unparsable input such as "12a".
 */
package com.jaltalor.common;

public final class Numbers {

    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
