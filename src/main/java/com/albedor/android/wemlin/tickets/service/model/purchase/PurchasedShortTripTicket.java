/*
 * A purchased short-trip ticket that holds only the data of its superclasses: class, price type,
 * special flag, validity window, code lines, price, type name and start station.
 */
package com.albedor.android.wemlin.tickets.service.model.purchase;

import com.albedor.android.wemlin.tickets.service.model.TicketClass;
import com.albedor.android.wemlin.tickets.service.model.TicketPriceType;
import com.albedor.android.wemlin.tickets.service.station.model.Station;

import java.util.Date;

/**
 * A purchased short-trip ticket.
 */
public class PurchasedShortTripTicket extends PurchasedTicketWithStartStation {

    public PurchasedShortTripTicket(final TicketClass ticketClass, final TicketPriceType priceType,
                                    final boolean special, final Date validFrom, final Date validTo,
                                    final String[] code, final float price, final String typeName,
                                    final Station startStation) {
        super(ticketClass, priceType, special, validFrom, validTo, code, price, typeName, startStation);
    }

    @Override
    public String toString() {
        // The class-name prefix wraps the fields of both superclasses. PurchasedLongTripTicket
        // inherits this method and so prints the same prefix.
        return "PurchasedShortTripTicket{" +
               super.toString() +
               '}';
    }
}
