/*
 * Fetches the current ticket offer from the application's ticket service on a background executor;
 * onResume pairs it with RouteLoadCallback, which casts the result to TicketOfferResponse.
 */
package com.albedor.android.wemlin.tickets.ui.buy;

import com.albedor.android.wemlin.tickets.TicketsApplication;

import java.util.concurrent.Callable;

final class ConfigLoadCallable implements Callable<Object> {

  final SelectTicketFragment fragment;

  ConfigLoadCallable(SelectTicketFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public Object call() throws Exception {
    return TicketsApplication.getInstance().getTicketService().getTicketOffer();
  }
}
