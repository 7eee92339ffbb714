/*
 * Dismisses dialogs and removes views without letting exceptions escape, routing failures to
 * logMessage. An IllegalArgumentException is logged by message only, and other exceptions with
 * their throwable, each case using its own entry in messages.
 */
package ch.b.a.ui;

import android.app.Dialog;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

final class SafeUiUtil {
    private static final String logTag = "".intern();
    private static final String[] messages = new String[]{"".intern(), "".intern(), "".intern(), "".intern(), "".intern()};

    /**
     * With no exception, a warning with the message and a fixed error line from messages[2] are
     * written. If DialogState.enabled is also set, the message is logged once more as an error,
     * with a null throwable.
     */
    private static void logMessage(String message, Exception ex) {
        boolean enabled = DialogState.enabled;
        if (ex == null) {
            Log.w(logTag, message);
            Log.e(logTag, messages[2]);
            if (!enabled) {
                return;
            }
        }
        Log.e(logTag, message, ex);
    }

    static void dismissDialog(Dialog dialog) {
        String message;
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            message = messages[0];
            logMessage(message, null);
        } catch (Exception e2) {
            message = messages[1];
            logMessage(message, e2);
        }
    }

    static void dismissProgress(ProgressDialogHolder holder) {
        String message;
        try {
            holder.dismiss();
        } catch (IllegalArgumentException e) {
            message = messages[3];
            logMessage(message, null);
        } catch (Exception e2) {
            message = messages[4];
            logMessage(message, e2);
        }
    }

    static void logError(String message, Exception ex) {
        logMessage(message, ex);
    }

    /**
     * The removal is wrapped in a RemoveViewTask, so failures inside removeView are logged rather
     * than thrown. With a handler it is posted; with none it runs at once on the calling thread.
     */
    static void removeViewAsync(View view, ViewGroup parent, Handler handler) {
        RemoveViewTask task = new RemoveViewTask(parent, view);
        try {
            if (handler == null) {
                task.run();
                if (!DialogState.enabled) {
                    return;
                }
            }
            handler.post(task);
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }
}
