package com.albedor.android.wemlin.tickets.service.purchase;

import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.ticket.TicketClass2;
import com.albedor.android.wemlin.tickets.service.ticket.ValidationCode;
import com.albedor.android.wemlin.tickets.service.ticket.ZoneSpec;
import com.albedor.android.wemlin.tickets.service.serializer.SerializableModel;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;
import java.util.Date;

/**
 * Representation of a ticket for a day pass valid in several zones.
 */
public class PurchasedDayPassTicket2 extends StationTicket implements SerializableModel {

    /**
     * Set of zones for which the ticket is valid.
     */
    public final ZoneSpec zones;

    /**
     *
     * Constructor for a day pass ticket.
     *
     * @param ticketClass
     *            the Ticket class this pass is for
     * @param priceType
     *            target user class of this ticket
     * @param special
     *            flag signaling the ticket is a special ticket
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
     * @param zoneDescriptor
     *            set of zones
     * @param startStation
     *            the station where the pass must be validated (s.a. {@link StationTicket})
     */
    public PurchasedDayPassTicket2(TicketClass2 ticketClass, PriceType priceType, boolean special, Date validFrom,
            Date validTo, ValidationCode code, float price, String typeName, ZoneSpec zoneDescriptor,
            Station2 startStation) {
        // Dates, code, price and type name go to PurchasedTicket and startStation to
        // StationTicket; zones is the only field added here.
        super(ticketClass, priceType, special, validFrom, validTo, code, price, typeName, startStation);
        this.zones = zoneDescriptor;
    }

    @Override
    public String toString() {
        // zones must be non-null here, since describe() is called on it.
        return "PurchasedDayPassTicket{" + super.toString() + ", zoneSet=" + zones.describe() + "}";
    }

    @Override
    public final int getModelVersion() {
        // Model version reported through SerializableModel; the other station ticket types in this
        // package also report 5.
        return 5;
    }

}
