package com.albedor.android.wemlin.tickets.service.model.order;

import com.albedor.android.wemlin.tickets.service.model.TicketClass;
import com.albedor.android.wemlin.tickets.service.model.TicketPriceType;

/**
 * An order, that consists of two tickets - a regular ticket with priceType FULL and a half price variant.
 *
 */
public class OrderWithTwoTickets extends Order {

    /**
     * Creates a new order with two tickets.
     *
     * @param ticket a prototype of the tickets (will be created with each priceType FULL and HALF_PRICE).
     */
    public OrderWithTwoTickets(final OrderTicket ticket) {
        // The argument order fixes the indices: FULL at 0 and HALF_PRICE at 1, and the getters
        // below rely on this. The prototype itself is not kept.
        super(
                ticket.copyWithPriceType(TicketPriceType.FULL),
                ticket.copyWithPriceType(TicketPriceType.HALF_PRICE)
             );
    }

    public OrderTicket getRegularTicket() {
        return getTickets().get(0);
    }

    public OrderTicket getHalfPriceTicket() {
        return getTickets().get(1);
    }

    public OrderTicket getTicket() {
        return getRegularTicket();
    }

    /**
     * Read from the regular ticket only. setTicketClass keeps both tickets in step, so they agree.
     */
    public TicketClass getTicketClass() {
        return getTicket().getTicketClass();
    }

    public void setTicketClass(final TicketClass ticketClass) {
        getRegularTicket().setTicketClass(ticketClass);
        getHalfPriceTicket().setTicketClass(ticketClass);
    }

    public void setNumberOfRegularTickets(final int numberOfRegularTickets) {
        getRegularTicket().setNumberOfTickets(numberOfRegularTickets);
    }

    public void setNumberOfHalfPriceTickets(final int numberHalfPriceTickets) {
        getHalfPriceTicket().setNumberOfTickets(numberHalfPriceTickets);
    }
}
