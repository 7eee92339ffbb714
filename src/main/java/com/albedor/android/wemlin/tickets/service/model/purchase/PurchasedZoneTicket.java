/*
 * A purchased zone ticket holds the bought-ticket data with a start station, plus the zone
 * descriptor it was bought for. Every field is final and set once in the constructor.
 */
package com.albedor.android.wemlin.tickets.service.model.purchase;

import com.albedor.android.wemlin.tickets.service.model.TicketClass;
import com.albedor.android.wemlin.tickets.service.model.TicketPriceType;
import com.albedor.android.wemlin.tickets.service.model.ZoneDescriptor;
import com.albedor.android.wemlin.tickets.service.station.model.Station;

import java.util.Date;

/**
 * A purchased zone ticket.
 */
public class PurchasedZoneTicket extends PurchasedTicketWithStartStation {

    private final ZoneDescriptor zoneDescriptor;

    public PurchasedZoneTicket(final TicketClass ticketClass, final TicketPriceType priceType,
                               final boolean special, final Date validFrom, final Date validTo,
                               final String[] code, final float price, final String typeName,
                               final Station startStation, final ZoneDescriptor zoneDescriptor) {
        super(ticketClass, priceType, special, validFrom, validTo, code, price, typeName, startStation);
        // No null check is made here, unlike in OrderZoneTicket, so a null descriptor is stored
        // and only fails once toString dereferences it.
        this.zoneDescriptor = zoneDescriptor;
    }

    public ZoneDescriptor getZoneDescriptor() {
        return zoneDescriptor;
    }

    @Override
    public String toString() {
        // This prints the descriptor's toString, while PurchasedDayPassTicket prints its unique
        // description.
        return "PurchasedZoneTicket{" +
               super.toString() +
               ", zones=" + zoneDescriptor.toString() +
               '}';
    }
}
