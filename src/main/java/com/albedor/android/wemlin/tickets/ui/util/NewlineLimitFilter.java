package com.albedor.android.wemlin.tickets.ui.util;

import android.text.InputFilter;
import android.text.Spanned;

import com.albedor.android.girders.core.util.StringUtils;

/**
 * An input filter that removes a new line that would create a multi-line text with too many lines.
 */
public final class NewlineLimitFilter implements InputFilter {

    private final int maxLines;

    public NewlineLimitFilter() {
        maxLines = 2;
    }

    @Override
    public final CharSequence filter(
            final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {

        int newlines = StringUtils.countNumberOfNewLines(source.toString());
        int oldeNewlines = StringUtils.countNumberOfNewLines(dest.toString());

        String replacement;
        // With maxLines 2, once the current text holds one newline, an insertion containing any
        // newline is dropped whole by returning the empty string. Returning null keeps the input
        // as typed.
        if ((oldeNewlines >= maxLines - 1) && (newlines > 0)) {
            replacement = "";
        } else {
            replacement = null;
        }
        return replacement;
    }

}
