/*
 * Pressing back on the confirmation dialog dismisses it through SafeUiUtil and cancels the owning
 * WebHost. Any other key is left to default handling.
 */
package ch.b.a.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
    final Dialog dialog;
    final ShowConfirmDialogTask owner;

    @Override
    public final boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SafeUiUtil.dismissDialog(dialog);
            owner.outer.cancel();
            // Returning true marks the back key as consumed, so the dialog does not also handle it
            // itself.
            return true;
        }
        return false;
    }

    BackKeyListener(ShowConfirmDialogTask item, Dialog dialog) {
        super();
        owner = item;
        this.dialog = dialog;
    }
}
