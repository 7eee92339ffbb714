/*
 * Counts only '\n' characters: "a\nb\n" gives 2, an empty text gives 0, and a lone "\r" adds
 * nothing.
 */
package com.albedor.android.girders.core.util;

/** Text helpers. */
public final class StringUtils {

    private StringUtils() {
    }

    public static int countNumberOfNewLines(String text) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                count++;
            }
        }
        return count;
    }
}
