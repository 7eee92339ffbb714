package com.albedor.android.wemlin.tickets.service.purchase;

import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.ticket.TicketClass2;
import com.albedor.android.wemlin.tickets.service.ticket.ValidationCode;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;
import java.util.Date;

/**
 * Class representing a regular ticket, a kind of {@link PurchasedShortTripTicket2}.
 *
 */
public class PurchasedRegularTicket extends PurchasedShortTripTicket2 {

    /**
     * Constructor for a RegularTicket object.
     *
     * @param ticketClass
     *            the Ticket class this ticket is for
     * @param priceType
     *            target user class of this ticket
     * @param special
     *            flag signaling, if the ticket is a special ticket
     * @param validFrom
     *            date when the ticket becomes valid
     * @param validTo
     *            the date of expiration
     * @param code
     *            the code of this ticket
     * @param price
     *            price of this ticket
     * @param typeName
     *            the human readable typename for the ticket
     * @param startStation
     *            the station where the ticket must be validated (s.a. {@link StationTicket})
     */
    public PurchasedRegularTicket(TicketClass2 ticketClass, PriceType priceType, boolean special, Date validFrom,
            Date validTo, ValidationCode code, float price, String typeName, Station2 startStation) {
        // Adds no fields, so toString and getModelVersion come from PurchasedShortTripTicket2.
        // getModelVersion is final there and cannot be overridden here.
        super(ticketClass, priceType, special, validFrom, validTo, code, price, typeName, startStation);
    }

}
