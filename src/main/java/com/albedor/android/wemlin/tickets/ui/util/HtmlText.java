package com.albedor.android.wemlin.tickets.ui.util;

import android.text.Html;

/**
 * Helper methods for text with HTML markup.
 */
public final class HtmlText {

    /**
     * Returns a bold HTML text.
     * @param text The text for the parameter.
     * @return A string with HTML markup (bold).
     */
    public static CharSequence bold(final CharSequence text) {
        // The text is not escaped, so any markup or entities in it are interpreted too.
        return Html.fromHtml("<b>" + text + "</b>");
    }
}
