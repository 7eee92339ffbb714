/*
 * Background task submitted by ResetPasswordListener that clears the stored password and the
 * stored payment aliases; it returns null, and ResetPasswordCallback ignores the result.
 */
package com.albedor.android.wemlin.tickets.ui.multicard;

import com.albedor.android.wemlin.tickets.TicketsApplication;

import java.util.concurrent.Callable;

final class ResetPasswordCallable implements Callable<Object> {

  private final MultiCardFragment fragment;

  ResetPasswordCallable(MultiCardFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public Object call() throws Exception {
    TicketsApplication.getInstance().getPaymentMethodStorage().clearPassword();
    TicketsApplication.getInstance().getPaymentMethodStorage().clearAliases();
    return null;
  }
}
