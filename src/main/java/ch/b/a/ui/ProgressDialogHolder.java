/*
 * Shares one indeterminate, non-cancelable progress dialog between nested callers. show counts
 * requests and posts ShowDialogTask only for the first one; hideDelayed resets the count and posts
 * HideDialogTask 300 ms later. For example, show, show and then hideDelayed takes the count 1, 2,
 * 0, and the dialog hides once. Both tasks read wantShow under this object's lock to decide
 * whether to act.
 */
package ch.b.a.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

final class ProgressDialogHolder {
    boolean isShowing;
    ProgressDialog dialog;
    private Handler handler;
    private Runnable hideTask;
    private int depth;
    private Runnable showTask;
    boolean wantShow;

    ProgressDialogHolder(Context context, CharSequence message) {
        hideTask = new HideDialogTask(this);
        showTask = new ShowDialogTask(this);
        dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        handler = new Handler();
    }

    synchronized void hideDelayed() {
        if (depth > 0) {
            depth = 0;
            wantShow = false;
            handler.postDelayed(hideTask, 300L);
        }
    }

    synchronized void show() {
        // Dropping a pending hide lets a show that arrives within the 300 ms keep the dialog up.
        handler.removeCallbacks(hideTask);
        if (depth == 0) {
            wantShow = true;
            handler.post(showTask);
        }
        depth++;
    }

    synchronized void dismiss() {
        dialog.dismiss();
    }
}
