/*
 * Runnable posted by ProgressDialogHolder that hides the dialog on the handler's thread. It acts
 * only if the dialog is showing and no new show request has set wantShow since.
 */
package ch.b.a.ui;

final class HideDialogTask implements Runnable {
    final ProgressDialogHolder holder;

    @Override
    public final void run() {
        synchronized (holder) {
            if (holder.isShowing) {
                if (!holder.wantShow) {
                    holder.dialog.hide();
                    holder.isShowing = false;
                }
            }
        }
    }

    HideDialogTask(ProgressDialogHolder holder) {
        this.holder = holder;
    }
}
