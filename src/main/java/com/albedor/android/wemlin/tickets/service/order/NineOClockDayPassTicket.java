/*
 * Day-pass order ticket from a start station with a zone descriptor, keyed by the
 * NineOClockDayPassTicket prefix plus the zone key.
 */
package com.albedor.android.wemlin.tickets.service.order;

import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.ticket.TicketClass2;
import com.albedor.android.wemlin.tickets.service.ticket.ZoneSpec;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;

public final class NineOClockDayPassTicket extends StartStationTicket {

    public final ZoneSpec zoneDescriptor;

    /**
     * Private, so instances come only from code in this class, such as withPriceType.
     */
    private NineOClockDayPassTicket(TicketClass2 ticketClass, PriceType priceType, boolean special,
            ZoneSpec zoneDescriptor, Station2 startStation) {
        super(ticketClass, priceType, special, startStation);
        this.zoneDescriptor = zoneDescriptor;
    }

    @Override
    public final String describe() {
        return "NineOClockDayPassTicket-" + zoneDescriptor.describe();
    }

    @Override
    public final AbstractTicket withPriceType(PriceType priceType) {
        // Copies only returnJourney beyond the constructor values, unlike DayPassTicket, which
        // also copies validated and discount.
        NineOClockDayPassTicket orderDayPassTicket = new NineOClockDayPassTicket(ticketClass,
                priceType, special, zoneDescriptor, startStation);
        orderDayPassTicket.returnJourney = returnJourney;
        return orderDayPassTicket;
    }

    @Override
    public final String toString() {
        // Nests the station-ticket text from the base classes, then appends the zone descriptor
        // under the label zoneSet.
        return "OrderNineOClockDayPassTicket{" + super.toString() + ", zoneSet="
                + zoneDescriptor.toString() + '}';
    }
}
