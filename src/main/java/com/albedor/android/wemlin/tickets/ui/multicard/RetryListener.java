/*
 * Listener passed third to showPasswordDialog: it closes the password dialog and opens a reset
 * dialog, whose confirm action clears the password and aliases and whose other action does
 * nothing.
 */
package com.albedor.android.wemlin.tickets.ui.multicard;

import android.content.DialogInterface;

import com.albedor.android.wemlin.tickets.ui.util.DialogUtils;

final class RetryListener implements DialogInterface.OnClickListener {

  private final MultiCardFragment fragment;

  RetryListener(MultiCardFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(final DialogInterface dlg, final int id) {
    dlg.dismiss();
    DialogUtils.createPasswordResetDialog(
        fragment.getActivity(),
        new ResetPasswordListener(fragment),
        new NoopListener(fragment)).show();
  }
}
