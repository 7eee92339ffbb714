/*
 * An order ticket for a short trip from a start station, with no zone or end-station data of its
 * own. Its unique id is a constant, so every short-trip ticket shares one id whatever its class,
 * price type or station. The long-trip ticket does not override getUniqueId and shares that id
 * too.
 */
package com.albedor.android.wemlin.tickets.service.model.order;

import com.albedor.android.wemlin.tickets.service.model.TicketClass;
import com.albedor.android.wemlin.tickets.service.model.TicketPriceType;
import com.albedor.android.wemlin.tickets.service.station.model.Station;

/**
 * A short-trip ticket in an order.
 */
public class OrderShortTripTicket extends OrderTicketWithStartStation {

    @Override
    public String getUniqueId() {
        return "ShortTripTicket";
    }

    public OrderShortTripTicket(final TicketClass ticketClass, final TicketPriceType priceType,
                                final boolean special, final Station startStation) {
        super(ticketClass, priceType, special, startStation);
    }

    @Override
    public OrderTicket copy() {
        // The new ticket starts with a ticket count of zero, because the count from
        // setNumberOfTickets is not passed to it.
        return new OrderShortTripTicket(getTicketClass(), getPriceType(), isSpecial(), getStartStation());
    }

    @Override
    public OrderTicket copyWithPriceType(TicketPriceType ticketPriceType) {
        return new OrderShortTripTicket(getTicketClass(), ticketPriceType, isSpecial(), getStartStation());
    }

    @Override
    public String toString() {
        return "OrderShortTripTicket{" +
               super.toString() +
               '}';
    }
}
