/*
 * Negative button handler for the password reset dialog opened by RetryListener; clicking it
 * performs no action of its own.
 */
package com.albedor.android.wemlin.tickets.ui.multicard;

import android.content.DialogInterface;

final class NoopListener implements DialogInterface.OnClickListener {

  private final MultiCardFragment fragment;

  NoopListener(MultiCardFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    // noop
  }
}
