package com.albedor.android.wemlin.tickets.service.model.purchase;

import com.albedor.android.wemlin.tickets.service.model.TicketPriceType;
import com.albedor.android.wemlin.tickets.service.model.TicketsContainer;

import java.util.List;

/**
 * A purchase consists of a list of tickets, as previously ordered and an order id that is used to identify it.<br>
 * Note: We can either order two types of tickets - the regular one and the half price variant at the same time, so this is explicitly occurring in this
 * class.
 *
 */
public class Purchase extends TicketsContainer<PurchasedTicket> {

    /**
     * If instances are serialized, changing this value stops those stored under the old value from
     * being read back.
     */
    private static final long serialVersionUID = 7550327847386872876L;
    private final String orderId;
    /**
     * Server time and device time at storing are kept separately; neither is derived from the
     * other.
     */
    private final long serverTime;
    private final long systemTimeWhenStored;

    public Purchase(final String orderId, final List<PurchasedTicket> tickets,
                    final long serverTime, final long systemTimeWhenStored) {
        super(tickets);
        this.orderId = orderId;
        this.serverTime = serverTime;
        this.systemTimeWhenStored = systemTimeWhenStored;
    }

    /**
     * @return the system time when this purchase was stored in the app
     */
    public long getSystemTimeWhenStored() {
        return systemTimeWhenStored;
    }

    /**
     * @return the server time of this purchase
     */
    public long getServerTime() {
        return serverTime;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * The first ticket in the list; throws on an empty list.
     */
    public PurchasedTicket getTicket() {
        return getTickets().get(0);
    }

    public int getNumberOfRegularTickets() {
        return getNumberOfTicketsForPriceType(TicketPriceType.FULL);
    }

    public int getNumberOfHalfPriceTickets() {
        return getNumberOfTicketsForPriceType(TicketPriceType.HALF_PRICE);
    }

    /**
     * Counts list entries, one per purchased ticket. For example, two FULL tickets and one
     * HALF_PRICE ticket give 2 for FULL and 1 for HALF_PRICE.
     */
    public int getNumberOfTicketsForPriceType(final TicketPriceType ticketPriceType) {
        int numberOfRegularTickets = 0;
        for (PurchasedTicket ticket : getTickets()) {
            if (ticket.getPriceType().equals(ticketPriceType)) {
                numberOfRegularTickets++;
            }
        }
        return numberOfRegularTickets;
    }

    /**
     * Only orderId is compared, so two purchases with the same id are equal even with different
     * tickets or times. orderId must not be null for equals and hashCode.
     */
    @Override
    public boolean equals(final Object other) {
        if (this == other) return true;
        if (!(other instanceof Purchase)) return false;
        Purchase purchase = (Purchase) other;
        return orderId.equals(purchase.orderId);
    }

    @Override
    public int hashCode() {
        // equality is defined by the order id only
        return orderId.hashCode();
    }

    @Override
    public String toString() {
        return "Purchase{" +
               "orderId=" + orderId +
               ", " + super.toString() +
               '}';
    }
}
