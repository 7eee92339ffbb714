/*
 * Runs on the UI thread after a failed activation: if the slide animation has already ended it
 * reports failure, which slides the card back; otherwise it marks activation as done for
 * onAnimationEnd.
 */
package com.albedor.android.wemlin.tickets.ui.multicard;

final class ActivateFailureRunnable implements Runnable {

  private final ActivateCallback callback;

  ActivateFailureRunnable(ActivateCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    if (callback.fragment.activationDone) {
      callback.fragment.animationEnded = true;
      callback.fragment.onActivationResult(false);
    } else {
      callback.fragment.activationDone = true;
    }
  }
}
