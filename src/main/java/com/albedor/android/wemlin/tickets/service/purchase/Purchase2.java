package com.albedor.android.wemlin.tickets.service.purchase;

import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.ticket.TicketOrder;
import com.albedor.android.wemlin.tickets.service.serializer.SerializableModel;
import java.util.List;

/**
 * Class representing a group of Tickets that were purchased in one order. The main details of the order can be found
 * in the orderId field, the individual tickets that were ordered are available as a List.
 */
public class Purchase2 extends TicketOrder<PurchasedTicket> implements SerializableModel {

    /** the id of the initial order that created this purchase */
    public final String orderId;

    /**
     * the server time when the order was confirmed by the server.
     */
    public final long serverTime;

    /**
     * system reading in milliseconds of the time when this Purchase was stored as past purchase for the first time.
     */
    public final long systemTimeWhenStored;

    /**
     * Constructor for a Purchase object.
     *
     * @param orderId
     *            the id of the initial order that created this purchase
     * @param tickets
     *            the Tickets purchased in this order
     * @param serverTime
     *            the server time when the order was confirmed by the server.
     * @param systemTimeWhenStored
     *            reading of phone system time when this object was stored for the first time
     */
    public Purchase2(String orderId, List<PurchasedTicket> tickets, long serverTime, long systemTimeWhenStored) {
        // The ticket list is passed to TicketOrder, which holds it as tickets; every method below
        // reads it from there.
        super(tickets);
        this.orderId = orderId;
        this.serverTime = serverTime;
        this.systemTimeWhenStored = systemTimeWhenStored;
    }

    /**
     * Returns the first {@link PurchasedTicket} associated with this Order
     *
     * @return the first {@link PurchasedTicket}
     */
    public final PurchasedTicket getFirstTicket() {
        // Throws IndexOutOfBoundsException for an order with no tickets, so callers need at least
        // one ticket.
        return tickets.get(0);

    }

    /**
     * Returns the number of tickets of a certain fare type in this order
     *
     * @param ticketPriceType
     *            the fare type of the tickets to count
     * @return the number of tickets of this fare type
     */
    public final int countTicketsOfType(PriceType ticketPriceType) {
        // Each ticket's priceType must be non-null, since equals is called on it; returns 0 when
        // no ticket matches.
        int number = 0;
        for (PurchasedTicket ticket : tickets) {
            if (ticket.priceType.equals(ticketPriceType)) {
                ++number;
            }
        }
        return number;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Purchase2)) {
            return false;
        }
        Purchase2 purchase = (Purchase2) o;
        // Two purchases are equal when their order ids match; serverTime and systemTimeWhenStored
        // are not compared here.
        if (orderId.equals(purchase.orderId)) {
            // Check rides in case of Multi-Card Ticket
            MultiCardTicket multiCardTicket1 = findMultiCardTicket();
            if (multiCardTicket1 != null) {
                MultiCardTicket multiCardTicket2 = purchase.findMultiCardTicket();
                if (multiCardTicket2 == null
                        || multiCardTicket1.getUsedRides().size() != multiCardTicket2.getUsedRides().size()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Only the order id, which is all that equals compares for every purchase.
        return orderId.hashCode();
    }

    @Override
    public String toString() {
        return "Purchase{" + "orderId=" + orderId + ", " + super.toString() + "}";
    }

    @Override
    public final int getModelVersion() {
        // Model version this class reports through SerializableModel.
        return 1;
    }

    /**
     * Returns the first MultiCardTicket in list order, or null when the order holds none.
     */
    private MultiCardTicket findMultiCardTicket() {
        MultiCardTicket multiCardTicket = null;
        for (PurchasedTicket ticket : tickets) {
            if (ticket instanceof MultiCardTicket) {
                multiCardTicket = (MultiCardTicket) ticket;
                break;
            }
        }
        return multiCardTicket;
    }

}
