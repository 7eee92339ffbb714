/*
 * Receives the result of the background activation submitted by MultiCardFragment.activateRide and
 * relays it to the UI thread, where a success or failure runnable joins the card animation's
 * handshake. Nothing is posted once the fragment is no longer visible.
 */
package com.albedor.android.wemlin.tickets.ui.multicard;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.ui.base.ErrorHandlingActivity;
import com.albedor.android.wemlin.tickets.ui.base.callback.ResultCallback;

final class ActivateCallback extends ResultCallback {

  final MultiCardFragment fragment;

  ActivateCallback(MultiCardFragment fragment, final Activity activity) {
    super(activity);
    this.fragment = fragment;
  }

  @Override
  public void onResult(Object result) {
    TicketsApplication.getInstance().ticketsDirty = false;
    if (fragment.isVisible()) {
      ((FragmentActivity) activity).runOnUiThread(
          new ActivateSuccessRunnable(this));
    }
  }

  @Override
  public void onError(Throwable error) {
    Log.e("MultiCardFragment", "Error activating multi ride card", error);
    // Set on failure so that the fragment's next activate click shows the sync-failed dialog
    // instead of activating again.
    TicketsApplication.getInstance().ticketsDirty = true;

    ((ErrorHandlingActivity) (FragmentActivity) activity).showError(null, "Error activating ticket", error);
    if (fragment.isVisible()) {
      fragment.activationSucceeded = false;
      activity.runOnUiThread(new ActivateFailureRunnable(this));
    }
  }
}
