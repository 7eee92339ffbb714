/*
 * Removes one view from its parent when run, logging failures instead of throwing. An
 * IllegalArgumentException is logged without the exception; any other exception is logged with it.
 */
package ch.b.a.ui;

import android.view.View;
import android.view.ViewGroup;

final class RemoveViewTask implements Runnable {
    private static final String[] messages = new String[]{"".intern(), "".intern()};
    final ViewGroup parent;
    final View view;

    @Override
    public final void run() {
        try {
            parent.removeView(view);
        } catch (IllegalArgumentException e) {
            SafeUiUtil.logError(messages[1], null);
        } catch (Exception e2) {
            SafeUiUtil.logError(messages[0], e2);
        }
    }

    RemoveViewTask(ViewGroup viewGroup, View view) {
        parent = viewGroup;
        this.view = view;
    }
}
