package com.albedor.android.wemlin.tickets.service.model.order;

import com.albedor.android.wemlin.tickets.service.model.TicketPriceType;
import com.albedor.android.wemlin.tickets.service.model.TicketsContainer;

import java.io.Serializable;
import java.util.List;

/**
 * An order contains a list of tickets, which are to be bought.<br>
 * Note: We can either order two types of tickets - the regular one and the half price variant
 * at the same time, so this is explicitly occurring in this class.
 *
 */
public class Order extends TicketsContainer<OrderTicket> implements Serializable {

    public Order(List<OrderTicket> tickets) {
        super(tickets);
    }

    public Order(OrderTicket... tickets) {
        super(tickets);
    }

    /**
     * Reads the count stored on the FULL ticket, not the number of list entries. An order with no
     * FULL ticket gives 0.
     */
    public int getNumberOfRegularTickets() {
        return getNumberOfTicketsForPriceType(TicketPriceType.FULL);
    }

    /**
     * Same as for regular tickets, but for HALF_PRICE.
     */
    public int getNumberOfHalfPriceTickets() {
        return getNumberOfTicketsForPriceType(TicketPriceType.HALF_PRICE);
    }

    private int getNumberOfTicketsForPriceType(final TicketPriceType ticketPriceType) {
        int numberOfRegularTickets = 0;
        for (OrderTicket orderTicket : getTickets()) {
            if (orderTicket.getPriceType().equals(ticketPriceType)) {
                numberOfRegularTickets += orderTicket.getNumberOfTickets();
                break;
            }
        }
        return numberOfRegularTickets;
    }

    @Override
    public String toString() {
        return "Order{" +
               super.toString() +
               '}';
    }
}
