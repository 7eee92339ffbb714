package com.albedor.android.wemlin.tickets.service.model.order;

import com.albedor.android.wemlin.tickets.service.model.Ticket;
import com.albedor.android.wemlin.tickets.service.model.TicketClass;
import com.albedor.android.wemlin.tickets.service.model.TicketPriceType;

/**
 * A real order ticket contains some additional data (that is set later on):
 * - number of tickets of the real order
 *
 */
public abstract class OrderTicket extends Ticket {

    /**
     * Stays 0 until setNumberOfTickets is called. Neither the constructor nor the copy methods
     * here set it.
     */
    private int numberOfTickets;

    public OrderTicket(final TicketClass ticketClass, final TicketPriceType priceType, final boolean special) {
        super(ticketClass, priceType, special);
    }

    /**
     * @return the number of tickets for this ticket
     */
    public int getNumberOfTickets() {
        return numberOfTickets;
    }

    /**
     * Sets the number of tickets for this ticket.
     *
     * @param numberOfTickets the number of tickets
     */
    public void setNumberOfTickets(final int numberOfTickets) {
        this.numberOfTickets = numberOfTickets;
    }

    @Override
    public String toString() {
        return super.toString() +
               ", numberOfTickets=" + numberOfTickets;
    }

    /**
     * In every subclass here the copy is a new ticket with the same data, but its number of
     * tickets starts at 0.
     */
    public abstract OrderTicket copy();

    /**
     * Like copy, but with the given price type. OrderWithTwoTickets uses it to derive its FULL and
     * HALF_PRICE tickets.
     */
    public abstract OrderTicket copyWithPriceType(TicketPriceType ticketPriceType);

    /**
     * @return an id that identifies the ticket-type
     */
    public abstract String getUniqueId();
}
