/*
 * Runs on a worker thread: asks the ticket service to activate the card at the cached station,
 * stores the returned purchases, and puts the updated card back into the fragment. It also passes
 * the multi cards filtered from those purchases to the fragment's listener. The card returned here
 * becomes the result that ActivateCallback receives.
 */
package com.albedor.android.wemlin.tickets.ui.multicard;

import android.app.Activity;

import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.filter.MultiCardTicketFilter;
import com.albedor.android.wemlin.tickets.service.purchase.MultiCardTicket;
import com.albedor.android.wemlin.tickets.service.purchase.Purchase2;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedTicket;

import java.util.List;
import java.util.concurrent.Callable;

final class RefreshCallable implements Callable {

  final MultiCardFragment fragment;

  RefreshCallable(MultiCardFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public Object call() throws Exception {
    final String ticketCode = fragment.multiCard.ticketCode;
    final String orderId = fragment.multiCard.orderId;

    MultiCardTicket multiCard = null;
    final List<Purchase2> purchases = TicketsApplication.getInstance().getTicketService()
        .activateTicket(ticketCode, TicketsApplication.getInstance().stationCache.stationId).purchases;
    if (purchases != null) {
      TicketsApplication.getInstance().getPurchaseStorage().storePurchases(purchases);
      for (final Purchase2 purchase : purchases) {
        if (purchase.orderId.equals(orderId)) {
          final List<PurchasedTicket> tickets = purchase.tickets;
          // The last ticket of the matching purchase is taken as the refreshed card; an empty
          // ticket list throws here.
          PurchasedTicket t = tickets.get(tickets.size() - 1);
          multiCard = (MultiCardTicket) t;
          break;
        }
      }

      if (fragment.callback != null) {
        fragment.callback.updateTickets(MultiCardTicketFilter.filterMultiCardTickets(purchases));
      }
      // Written from this worker thread; it becomes null when no purchase has the card's order id.
      fragment.multiCard = multiCard;
    }

    if (multiCard != null && fragment.isVisible()) {
      Activity activity = fragment.getActivity();
      if (activity != null && !activity.isFinishing()) {
        activity.runOnUiThread(
            new PlayStampSoundRunnable(this));
        // Delays the result by 700 ms after posting the stamp sound, so the UI update follows the
        // sound.
        Thread.sleep(700);
      }
    }
    return multiCard;
  }

}
