/*
 * Confirm button handler for the password dialog shown before a ride is activated: it reads the
 * typed password from the dialog and checks it against the stored one.
 */
package com.albedor.android.wemlin.tickets.ui.multicard;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;

final class PasswordConfirmListener implements DialogInterface.OnClickListener {

  private final MultiCardFragment fragment;

  PasswordConfirmListener(MultiCardFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    final AlertDialog alert = (AlertDialog) dialog;
    final EditText et = (EditText) alert.findViewById(R.id.passwordDialogPasswordEditText);
    final String inputPass = et.getText().toString();

    // A wrong password leaves the dialog open with an error on the field; a correct one starts
    // activateRide and then dismisses the dialog.
    if (!TicketsApplication.getInstance().getPaymentMethodStorage().checkPassword(inputPass)) {
      et.setError(fragment.getString(R.string.invalid_password));
    } else {
      fragment.activateRide();
      alert.dismiss();
    }
  }
}
