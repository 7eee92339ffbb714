package com.albedor.android.wemlin.tickets.service.purchase;

import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.ticket.TicketClass2;
import com.albedor.android.wemlin.tickets.service.ticket.ValidationCode;
import com.albedor.android.wemlin.tickets.service.ticket.ZoneSpec;
import com.albedor.android.wemlin.tickets.service.serializer.SerializableModel;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;
import java.util.Date;

/***
 * Holds the information to a zone ticket.
 *
 */

public class PurchasedZoneTicket2 extends StationTicket implements SerializableModel {

    /**
     * set of zones
     */
    public final ZoneSpec zones;

    /**
     * Constructor for a {@link PurchasedZoneTicket2} object.
     *
     * @param ticketClass
     *            the Ticket class this pass is for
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
     * @param fqCode
     *            the fully qualified code of this ticket
     * @param startStation
     *            the station where the pass must be validated (s.a. {@link StationTicket})
     * @param zoneDescriptor
     *            set of zones
     */
    public PurchasedZoneTicket2(TicketClass2 ticketClass, PriceType priceType, boolean special, Date validFrom,
            Date validTo, ValidationCode code, float price, String fqCode, Station2 startStation,
            ZoneSpec zoneDescriptor) {
        // fqCode is passed in the typeName slot, so typeName holds it. Unlike the other station
        // tickets, startStation comes before zoneDescriptor here.
        super(ticketClass, priceType, special, validFrom, validTo, code, price, fqCode, startStation);
        this.zones = zoneDescriptor;
    }

    @Override
    public String toString() {
        // Uses zones.toString() rather than the describe() used by the other zone-based tickets.
        return "PurchasedZoneTicket{" + super.toString() + ", zones=" + this.zones.toString() + "}";
    }

    @Override
    public final int getModelVersion() {
        // Model version reported through SerializableModel, the same 5 as the other station ticket
        // types here.
        return 5;
    }

}
