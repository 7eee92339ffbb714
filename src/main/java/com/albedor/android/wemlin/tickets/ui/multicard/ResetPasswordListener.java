/*
 * Confirm button handler of the password reset dialog: it submits ResetPasswordCallable to the
 * shared TaskExecutor and reports the outcome through ResetPasswordCallback, without waiting on
 * the UI thread.
 */
package com.albedor.android.wemlin.tickets.ui.multicard;

import android.content.DialogInterface;

import com.albedor.android.girders.core.async.task.TaskExecutor;

final class ResetPasswordListener implements DialogInterface.OnClickListener {

  private final MultiCardFragment fragment;

  ResetPasswordListener(MultiCardFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    TaskExecutor.getInstance().submit(new ResetPasswordCallable(fragment)).addCallback(new ResetPasswordCallback(fragment));
  }


}
