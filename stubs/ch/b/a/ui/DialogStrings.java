/*
 * Stand-in for the payment provider's SDK, which no registry serves (a billing service): plain
 * classes under the names the app uses, with the members it calls.
 */
package ch.b.a.ui;

import android.content.Context;

/** The texts of the confirm dialog. */
class DialogStrings {
    CharSequence title(Context context) {
        return null;
    }

    String message(Context context) {
        return null;
    }

    CharSequence positiveLabel(Context context) {
        return context.getText(android.R.string.ok);
    }

    CharSequence negativeLabel(Context context) {
        return context.getText(android.R.string.cancel);
    }
}
