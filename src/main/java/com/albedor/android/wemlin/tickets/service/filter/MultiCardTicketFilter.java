package com.albedor.android.wemlin.tickets.service.filter;

import com.albedor.android.wemlin.tickets.service.purchase.MultiCardTicket;
import com.albedor.android.wemlin.tickets.service.purchase.Purchase2;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedTicket;
import com.albedor.android.wemlin.tickets.service.purchase.TicketStatus;
import com.albedor.android.wemlin.tickets.service.validity.TicketValidityFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A helper class for filtering.
 */
public final class MultiCardTicketFilter {

    /**
     * Filters a list of purchases and returns the multi-card tickets that have rides left or are
     * currently valid, sorted.
     * 
     * @param purchases a list of purchases
     * @return a sorted list of the matching multi-card tickets from the passed purchases
     */
    public static List<MultiCardTicket> filterMultiCardTickets(final List<Purchase2> purchases) {
        // Null or empty input returns an empty list; LIST_START_POSITION serves here as the zero
        // threshold for list size and remaining rides.
        List<MultiCardTicket> purchasedMultiCardTickets = new ArrayList<MultiCardTicket>();
        if (purchases != null && purchases.size() > LIST_START_POSITION) {
            for (Purchase2 purchase : purchases) {
                PurchasedTicket firstTicket = purchase.getFirstTicket();
                // Only the first ticket of each purchase is checked; purchases whose first ticket
                // is not a multi-card ticket are dropped.
                if (firstTicket instanceof MultiCardTicket) {
                    MultiCardTicket ticket = (MultiCardTicket) firstTicket;
                    boolean hasRemainingRides, hasValidRides;
                    hasRemainingRides = ticket.getRemainingRides() > LIST_START_POSITION;
                    hasValidRides = !ticket.getUsedRides().isEmpty();
                    // A ticket counts as valid only if at least one ride was used and its status
                    // right now is VALID; with no used rides the status lookup is skipped.
                    hasValidRides = hasValidRides
                            && TicketStatus.VALID
                                    .equals(TicketValidityFilter.getValidity(new Date(), ticket));
                    if (hasValidRides || hasRemainingRides) {
                        purchasedMultiCardTickets.add(ticket);
                    }
                }
            }
            // Uses the natural ordering of MultiCardTicket.
            Collections.sort(purchasedMultiCardTickets);
        }
        return purchasedMultiCardTickets;
    }

    // Constants

    private static final int LIST_START_POSITION = 0;
}
