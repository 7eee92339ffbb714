/*
 * Negative button handler for the confirmation dialog: a click cancels the WebHost that posted the
 * dialog.
 */
package ch.b.a.ui;

import android.content.DialogInterface;

final class NegativeClickListener implements DialogInterface.OnClickListener {
    final ShowConfirmDialogTask owner;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.outer.cancel();
    }

    NegativeClickListener(ShowConfirmDialogTask item) {
        super();
        owner = item;
    }
}
