/*
 * A long-trip order ticket that takes its unique id, toString and fields from the short-trip
 * ticket and overrides only copyWithPriceType.
 */
package com.albedor.android.wemlin.tickets.service.model.order;

import com.albedor.android.wemlin.tickets.service.model.TicketClass;
import com.albedor.android.wemlin.tickets.service.model.TicketPriceType;
import com.albedor.android.wemlin.tickets.service.station.model.Station;

/**
 * A long-trip ticket in an order.
 */
public class OrderLongTripTicket extends OrderShortTripTicket {

    public OrderLongTripTicket(final TicketClass ticketClass, final TicketPriceType priceType,
                               final boolean special, final Station startStation) {
        super(ticketClass, priceType, special, startStation);
    }

    @Override
    public OrderTicket copyWithPriceType(final TicketPriceType ticketPriceType) {
        // Builds a long-trip instance, so price-type variants such as those made by
        // OrderWithTwoTickets stay of this type instead of becoming short-trip tickets.
        return new OrderLongTripTicket(getTicketClass(), ticketPriceType, isSpecial(), getStartStation());
    }

}
