/*
 * Long-trip variant of the short-trip ticket that overrides only withPriceType and
 * getModelVersion, so describe returns ShortTripTicket and toString reads
 * OrderShortTripTicket{...}.
 */
package com.albedor.android.wemlin.tickets.service.order;

import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.ticket.TicketClass2;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;

public final class LongTripTicket extends ShortTripTicket {

    public LongTripTicket(TicketClass2 ticketClass, PriceType priceType, boolean special,
            Station2 startStation) {
        super(ticketClass, priceType, special, startStation);
    }

    @Override
    public final AbstractTicket withPriceType(PriceType priceType) {
        // Rebuilds as a LongTripTicket so the subtype survives, copying only returnJourney;
        // validated, discount and the count start at their defaults.
        LongTripTicket orderLongTripTicket =
                new LongTripTicket(ticketClass, priceType, special, startStation);
        orderLongTripTicket.returnJourney = returnJourney;
        return orderLongTripTicket;
    }

    @Override
    public final int getModelVersion() {
        return 1;
    }
}
