/*
 * Positive button handler for the confirmation dialog: a click passes the owning WebHost to
 * WebHost.confirm.
 */
package ch.b.a.ui;

import android.content.DialogInterface;

final class PositiveClickListener implements DialogInterface.OnClickListener {
    final ShowConfirmDialogTask owner;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        WebHost.confirm(owner.outer);
    }

    PositiveClickListener(ShowConfirmDialogTask item) {
        super();
        owner = item;
    }
}
