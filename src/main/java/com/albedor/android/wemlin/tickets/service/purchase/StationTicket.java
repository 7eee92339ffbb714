package com.albedor.android.wemlin.tickets.service.purchase;

import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.ticket.TicketClass2;
import com.albedor.android.wemlin.tickets.service.ticket.ValidationCode;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;
import java.util.Date;

/**
 * Base class for tickets that have a start station.
 *
 */
public abstract class StationTicket extends StationBoundTicket {

    /** The station for which the Ticket is linked */
    public final Station2 startStation;

    /** true, if this Ticket has been validated. */
    public boolean validated;

    /**
     * Constructor for a StationTicket object.
     *
     * @param ticketClass
     *            the ticket class
     * @param priceType
     *            the price type of the ticket
     * @param special
     *            flag signaling, if the ticket is a special ticket
     * @param validFrom
     *            the validity beginning date/time
     * @param validTo
     *            the validity ending date/time
     * @param code
     *            the ticket code
     * @param price
     *            the price of the ticket
     * @param typeName
     *            the human readable typename for the ticket
     * @param startStation
     *            the station for which the Ticket is bought
     */
    public StationTicket(TicketClass2 ticketClass, final PriceType priceType,
            final boolean special, final Date validFrom, final Date validTo, final ValidationCode code,
            final float price, final String typeName, final Station2 startStation) {
        super(ticketClass, priceType, special, validFrom, validTo, code, price, typeName);
        // startStation is separate from the inherited station field, which this constructor leaves
        // unset.
        this.startStation = startStation;
    }

    @Override
    public String toString() {
        // Appends to PurchasedTicket's field list; subclasses wrap the result in their own type
        // name and braces.
        return super.toString() + ", startStation=" + this.startStation;
    }

}
