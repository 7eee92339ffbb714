/*
 * Adds a start station to a purchased ticket and appends it to the parent's toString output. The
 * short-trip, long-trip, zone and day-pass purchased tickets all extend it. Because it is
 * abstract, only those subclasses are created, and each passes the full set of purchased-ticket
 * arguments plus the station through this constructor.
 */
package com.albedor.android.wemlin.tickets.service.model.purchase;

import com.albedor.android.wemlin.tickets.service.model.TicketClass;
import com.albedor.android.wemlin.tickets.service.model.TicketPriceType;
import com.albedor.android.wemlin.tickets.service.station.model.Station;

import java.util.Date;

/**
 * A purchased ticket with a start station.
 */
public abstract class PurchasedTicketWithStartStation extends PurchasedTicket {

    private final Station startStation;

    protected PurchasedTicketWithStartStation(TicketClass ticketClass, final TicketPriceType priceType,
                                              final boolean special, final Date validFrom, final Date validTo,
                                              final String[] code, final float price, final String typeName,
                                              final Station startStation) {
        super(ticketClass, priceType, special, validFrom, validTo, code, price, typeName);
        this.startStation = startStation;
    }

    public Station getStartStation() {
        return startStation;
    }

    @Override
    public String toString() {
        // The station is appended by string concatenation, so a null station prints as null
        // instead of throwing.
        return super.toString() +
               ", startStation=" + startStation;
    }
}
