/*
 * Models an order ticket for a day pass, adding a zone descriptor to the class, price type,
 * special flag and start station handled by its superclass. Both copy methods build a new instance
 * from the getters, so the copy gets the same zone descriptor reference, and the ticket count set
 * through setNumberOfTickets is not passed on, leaving the copy at zero.
 */
package com.albedor.android.wemlin.tickets.service.model.order;

import com.albedor.android.wemlin.tickets.service.model.TicketClass;
import com.albedor.android.wemlin.tickets.service.model.TicketPriceType;
import com.albedor.android.wemlin.tickets.service.model.ZoneDescriptor;
import com.albedor.android.wemlin.tickets.service.station.model.Station;

public class OrderDayPassTicket extends OrderTicketWithStartStation {

    private final ZoneDescriptor zoneDescriptor;

    /**
     * The zone descriptor comes before the start station in this parameter list, the reverse of
     * the OrderZoneTicket constructor.
     */
    public OrderDayPassTicket(final TicketClass ticketClass, final TicketPriceType ticketPriceType,
                              final boolean special, final ZoneDescriptor zoneDescriptor, final Station startStation) {
        super(ticketClass, ticketPriceType, special, startStation);
        this.zoneDescriptor = zoneDescriptor;
    }

    public ZoneDescriptor getZoneDescriptor() {
        return zoneDescriptor;
    }

    @Override
    public OrderTicket copy() {
        return new OrderDayPassTicket(getTicketClass(), getPriceType(), isSpecial(), getZoneDescriptor(),
                getStartStation());
    }

    @Override
    public OrderTicket copyWithPriceType(final TicketPriceType ticketPriceType) {
        return new OrderDayPassTicket(getTicketClass(), ticketPriceType, isSpecial(), getZoneDescriptor(),
                getStartStation());
    }

    @Override
    public String getUniqueId() {
        // The id ignores class, price type and start station, so a FULL and a HALF_PRICE variant
        // from copyWithPriceType over the same zones get equal ids.
        return "DayPassTicket-" +
               zoneDescriptor.getUniqueDescription();
    }

    @Override
    public String toString() {
        return "OrderDayPassTicket{" +
               super.toString() +
               ", zoneSet=" + zoneDescriptor.toString() +
               '}';
    }
}
