/*
 * Builds and shows the confirmation AlertDialog from the context and DialogStrings held in the
 * WebHost's state. The positive button confirms the host. A negative button that cancels the host
 * is added only when showNegative is true, and back cancels and dismisses in either case. The
 * listeners reach the host through this task's outer field.
 */
package ch.b.a.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import ch.net.session.Counter;

final class ShowConfirmDialogTask implements Runnable {
    final WebHost outer;
    final boolean showNegative;

    @Override
    public final void run() {
        Dialog dialog;
        boolean enabled = DialogState.enabled;
        Context context = WebHost.getState(outer).context;
        DialogStrings strings = WebHost.getState(outer).strings;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(strings.title(context));
        String message;
        if (showNegative) {
            message = strings.message(context);
            if (enabled) {
                // With a negative button and DialogState.enabled set, Counter.count is increased
                // and the message is fetched again.
                Counter.count++;
                message = strings.message(context);
            }
        } else {
            message = strings.message(context);
        }
        builder.setMessage(message);
        builder.setPositiveButton(strings.positiveLabel(context), new PositiveClickListener(this));
        if (showNegative) {
            builder.setNegativeButton(strings.negativeLabel(context), new NegativeClickListener(this));
        }
        dialog = builder.create();
        // The key listener needs the built dialog to dismiss it, so it is attached after create.
        dialog.setOnKeyListener(new BackKeyListener(this, dialog));
        dialog.show();
    }

    ShowConfirmDialogTask(WebHost assistant, boolean showNegative) {
        super();
        outer = assistant;
        this.showNegative = showNegative;
    }
}
