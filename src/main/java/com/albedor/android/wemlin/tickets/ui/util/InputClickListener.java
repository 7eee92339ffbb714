package com.albedor.android.wemlin.tickets.ui.util;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Input click listener.
 */
public final class InputClickListener implements DialogInterface.OnClickListener {

    final EditText inputField;
    final DialogUtils.InputListener listener;
    final String key;

    /**
     * Constructor.
     *
     * @param a_inputField The input field from which to read.
     * @param a_listener The listener to call.
     * @param a_key The key to pass along.
     */
    public InputClickListener(final EditText a_inputField, final DialogUtils.InputListener a_listener, final String a_key) {
        inputField = a_inputField;
        listener = a_listener;
        key = a_key;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Leading and trailing whitespace is removed, so blank input reaches the listener as an
        // empty string.
        String value = inputField.getText().toString().trim();
        listener.onInput(key, value);
        // The listener runs before the dialog is dismissed.
        dialog.dismiss();
    }

}
