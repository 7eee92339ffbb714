package com.albedor.android.wemlin.tickets.service.purchase;

import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.ticket.TicketClass2;
import com.albedor.android.wemlin.tickets.service.ticket.ValidationCode;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;
import java.util.Date;

/**
 * A ticket that is linked to a station.
 *
 */
public class StationBoundTicket extends PurchasedTicket {

    /** The station to which the Ticket is linked */
    public Station2 station;

    /**
     * Constructor for a StationBoundTicket object. The constructor is protected to be accessible by its descendants.
     */
    protected StationBoundTicket(final TicketClass2 ticketClass, final PriceType priceType,
            final boolean special, final Date validFrom, final Date validTo, final ValidationCode code,
            final float price, final String typeName) {
        // Takes no station argument, so the public, non-final station field stays null until
        // something assigns it.
        super(ticketClass, priceType, special, validFrom, validTo, code, price, typeName);
    }


}
