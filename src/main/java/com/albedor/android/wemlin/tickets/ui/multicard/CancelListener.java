/*
 * Cancel button handler for the password dialog shown before activation; it only dismisses the
 * dialog, so no ride is activated.
 */
package com.albedor.android.wemlin.tickets.ui.multicard;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {

  private final MultiCardFragment fragment;

  CancelListener(MultiCardFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    dialog.dismiss();
  }
}
