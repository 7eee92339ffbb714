/*
 * A purchased day pass holds the bought-ticket data with a start station, which come from its
 * superclasses, plus the zone descriptor it was bought for. Every field is set once in the
 * constructor and only read afterwards.
 */
package com.albedor.android.wemlin.tickets.service.model.purchase;

import com.albedor.android.wemlin.tickets.service.model.TicketClass;
import com.albedor.android.wemlin.tickets.service.model.TicketPriceType;
import com.albedor.android.wemlin.tickets.service.model.ZoneDescriptor;
import com.albedor.android.wemlin.tickets.service.station.model.Station;

import java.util.Date;

/**
 * A purchased day-pass ticket.
 */
public class PurchasedDayPassTicket extends PurchasedTicketWithStartStation {

    private final ZoneDescriptor zoneDescriptor;

    public ZoneDescriptor getZoneDescriptor() {
        return zoneDescriptor;
    }

    public PurchasedDayPassTicket(final TicketClass ticketClass, final TicketPriceType priceType,
                                  final boolean special, final Date validFrom, final Date validTo,
                                  final String[] code, final float price, final String typeName,
                                  final ZoneDescriptor zoneDescriptor, final Station startStation) {
        super(ticketClass, priceType, special, validFrom, validTo, code, price, typeName, startStation);
        this.zoneDescriptor = zoneDescriptor;
    }

    @Override
    public String toString() {
        // This prints the descriptor's unique description, while PurchasedZoneTicket prints the
        // descriptor's toString. A null descriptor is not rejected by the constructor and would
        // throw here.
        return "PurchasedDayPassTicket{" +
               super.toString() +
               ", zoneSet=" + zoneDescriptor.getUniqueDescription() +
               '}';
    }
}
