/*
 * A purchased long-trip ticket that adds nothing to the short-trip one and only forwards the
 * constructor arguments, so only the type itself tells the two apart. Its toString is inherited,
 * so a long-trip ticket prints with the PurchasedShortTripTicket prefix.
 */
package com.albedor.android.wemlin.tickets.service.model.purchase;

import com.albedor.android.wemlin.tickets.service.model.TicketClass;
import com.albedor.android.wemlin.tickets.service.model.TicketPriceType;
import com.albedor.android.wemlin.tickets.service.station.model.Station;

import java.util.Date;

/**
 * A purchased long-trip ticket.
 */
public class PurchasedLongTripTicket extends PurchasedShortTripTicket {

    public PurchasedLongTripTicket(final TicketClass ticketClass, final TicketPriceType priceType,
                                   final boolean special, final Date validFrom, final Date validTo,
                                   final String[] code, final float price, final String typeName,
                                   final Station startStation) {
        super(ticketClass, priceType, special, validFrom, validTo, code, price, typeName, startStation);
    }

}
