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

        int newlines = StringUtils.countNumberOfNewLines(source.subSequence(start, end).toString());
        // The newlines of the text that the insertion replaces are not kept.
        int oldeNewlines = StringUtils.countNumberOfNewLines(dest.toString())
                - StringUtils.countNumberOfNewLines(dest.subSequence(dstart, dend).toString());

        String replacement;
        // With maxLines 2, an insertion containing a newline is dropped whole by returning the
        // empty string when the text would then hold more than one newline. Returning null keeps
        // the input as typed.
        if ((oldeNewlines + newlines > maxLines - 1) && (newlines > 0)) {
            replacement = "";
        } else {
            replacement = null;
        }
        return replacement;
    }

}
