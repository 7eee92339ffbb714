/*
 * An order ticket for a set of zones from a start station, and the zone descriptor must be
 * non-null when the ticket is built. Both copy methods pass the same descriptor and start station
 * into a new instance. The unique id comes only from the descriptor's unique description, so
 * changing the price type or class never changes it.
 */
package com.albedor.android.wemlin.tickets.service.model.order;

import com.google.common.base.Preconditions;
import com.albedor.android.wemlin.tickets.service.model.TicketClass;
import com.albedor.android.wemlin.tickets.service.model.TicketPriceType;
import com.albedor.android.wemlin.tickets.service.model.ZoneDescriptor;
import com.albedor.android.wemlin.tickets.service.station.model.Station;

public class OrderZoneTicket extends OrderTicketWithStartStation {

    private final ZoneDescriptor zoneDescriptor;

    public OrderZoneTicket(final TicketClass ticketClass, final TicketPriceType ticketPriceType,
                           final boolean special, final Station startStation, final ZoneDescriptor zoneDescriptor) {
        super(ticketClass, ticketPriceType, special, startStation);
        // Guava's checkNotNull throws a NullPointerException after the superclass constructor has
        // run, so getUniqueId and toString can dereference the descriptor without their own
        // checks.
        Preconditions.checkNotNull(zoneDescriptor);
        this.zoneDescriptor = zoneDescriptor;
    }

    @Override
    public OrderTicket copy() {
        return new OrderZoneTicket(getTicketClass(), getPriceType(), isSpecial(), getStartStation(),
                getZoneDescriptor());
    }

    @Override
    public OrderTicket copyWithPriceType(final TicketPriceType ticketPriceType) {
        return new OrderZoneTicket(getTicketClass(), ticketPriceType, isSpecial(), getStartStation(),
                getZoneDescriptor());
    }

    public ZoneDescriptor getZoneDescriptor() {
        return zoneDescriptor;
    }

    @Override
    public String getUniqueId() {
        return "ZoneTicket-" +
               zoneDescriptor.getUniqueDescription();
    }

    @Override
    public String toString() {
        return "OrderZoneTicket{" +
               super.toString() +
               ", zones=" + zoneDescriptor.toString() +
               '}';
    }
}
