/*
 * Abstract order ticket that adds a fixed start station to the class, price type and special flag
 * it passes to OrderTicket's constructor.
 */
package com.albedor.android.wemlin.tickets.service.model.order;

import com.albedor.android.wemlin.tickets.service.model.TicketClass;
import com.albedor.android.wemlin.tickets.service.model.TicketPriceType;
import com.albedor.android.wemlin.tickets.service.station.model.Station;

public abstract class OrderTicketWithStartStation extends OrderTicket {

    private final Station startStation;

    public OrderTicketWithStartStation(final TicketClass ticketClass, final TicketPriceType priceType,
                                       final boolean special, final Station startStation) {
        super(ticketClass, priceType, special);
        this.startStation = startStation;
    }

    public Station getStartStation() {
        return startStation;
    }

    @Override
    public String toString() {
        // Extends the superclass text, so the start station comes last; a null station prints as
        // "null".
        return super.toString() +
               ", startStation=" + startStation;
    }
}
