/*
 * Counterpart of HideDialogTask: on the handler's thread it shows the progress dialog only if a
 * show is still wanted and the dialog is not already on screen.
 */
package ch.b.a.ui;

final class ShowDialogTask implements Runnable {
    final ProgressDialogHolder holder;

    @Override
    public final void run() {
        synchronized (holder) {
            if (holder.wantShow) {
                if (!holder.isShowing) {
                    holder.dialog.show();
                    holder.isShowing = true;
                }
            }
        }
    }

    ShowDialogTask(ProgressDialogHolder holder) {
        this.holder = holder;
    }
}
