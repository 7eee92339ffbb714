/*
 * Success counterpart of ActivateFailureRunnable; it records activationSucceeded first so that,
 * when the slide animation ends second, onAnimationEnd can pass the stored result to
 * onActivationResult.
 */
package com.albedor.android.wemlin.tickets.ui.multicard;

final class ActivateSuccessRunnable implements Runnable {

  private final ActivateCallback callback;

  ActivateSuccessRunnable(ActivateCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    callback.fragment.activationSucceeded = true;
    if (callback.fragment.activationDone) {
      callback.fragment.animationEnded = true;
      callback.fragment.onActivationResult(true);
    } else {
      callback.fragment.activationDone = true;
    }
  }
}
