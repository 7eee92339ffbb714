/*
 * Stand-in for the payment provider's SDK, which no registry serves (a billing service): plain
 * classes under the names the app uses, with the members it calls.
 */
package ch.b.a.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

/** Where the payment page shows: in a dialog, or else in a container. */
class DialogState {
    static boolean enabled;
    /** Dialog titles; none are set here. */
    static String[] labels = new String[3];
    Context context;
    DialogStrings strings = new DialogStrings();
    Dialog dialog;
    ViewGroup container;
}
