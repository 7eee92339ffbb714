/*
 * Receives the ticket offer that onResume loads, stores it on the fragment as the selected route,
 * and refreshes the special ticket button so its label and visibility follow that route.
 */
package com.albedor.android.wemlin.tickets.ui.buy;

import android.app.Activity;

import com.albedor.android.wemlin.tickets.service.rest.response.BaseResponse;
import com.albedor.android.wemlin.tickets.service.rest.response.TicketOfferResponse;
import com.albedor.android.wemlin.tickets.ui.base.callback.DialogResultCallback;

final class RouteLoadCallback extends DialogResultCallback {

  final SelectTicketFragment fragment;

  RouteLoadCallback(SelectTicketFragment fragment, Activity activity) {
    super(activity, null);
    this.fragment = fragment;
  }

  @Override
  public boolean handleServiceResult(BaseResponse result, boolean noNetwork) {
    TicketOfferResponse response = (TicketOfferResponse) result;
    // A result obtained without network keeps the previously stored route, but the button is still
    // refreshed below.
    if (!noNetwork) {
      fragment.selectedRoute = response;
    }
    fragment.updateSpecialTicketButton();
    return false;
  }

  @Override
  public void onError(Throwable error) {
    // With a null route, updateSpecialTicketButton takes its else branch and hides the special
    // ticket button.
    fragment.selectedRoute = null;
    fragment.updateSpecialTicketButton();
  }
}
