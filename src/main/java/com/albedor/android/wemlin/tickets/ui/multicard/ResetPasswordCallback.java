/*
 * Receives the outcome of ResetPasswordCallable: on success it shows a toast saying the password
 * and payment method were reset, and a failure is not reported.
 */
package com.albedor.android.wemlin.tickets.ui.multicard;

import com.google.common.util.concurrent.FutureCallback;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.ui.util.DialogUtils;

final class ResetPasswordCallback implements FutureCallback<Object> {


  private final MultiCardFragment fragment;

  ResetPasswordCallback(MultiCardFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onSuccess(Object result) {
    DialogUtils.showToast(fragment.getActivity(),
        fragment.getString(R.string.password_and_payment_method_reset));
  }

  @Override
  public void onFailure(Throwable error) {

  }
}
