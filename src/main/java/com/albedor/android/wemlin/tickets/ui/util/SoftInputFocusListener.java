package com.albedor.android.wemlin.tickets.ui.util;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

/**
 * Shows the soft keyboard of the dialog when the observed view gains focus.
 */
public final class SoftInputFocusListener implements View.OnFocusChangeListener {

    final AlertDialog dialog;

    public SoftInputFocusListener(final AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onFocusChange(final View v, final boolean hasFocus) {
        if (hasFocus) {
            // Only gaining focus changes the mode. Losing focus does not reset it, so the keyboard
            // stays requested.
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        }

    }
}
