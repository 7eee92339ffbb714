/*
 * Night order ticket from a start station with a zone descriptor, whose kind key and text form
 * include the zone data.
 */
package com.albedor.android.wemlin.tickets.service.order;

import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.ticket.TicketClass2;
import com.albedor.android.wemlin.tickets.service.ticket.ZoneSpec;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;

public final class NightTicket extends StartStationTicket {

  public final ZoneSpec zoneDescriptor;

  /**
   * Private, so instances come only from code in this class, such as withPriceType on an existing
   * ticket.
   */
  private NightTicket(TicketClass2 ticketClass, PriceType priceType, boolean special,
      ZoneSpec zoneDescriptor, Station2 startStation) {
    super(ticketClass, priceType, special, startStation);
    this.zoneDescriptor = zoneDescriptor;
  }

  @Override
  public final String describe() {
    return "NightTicket-" + zoneDescriptor.describe();
  }

  @Override
  public final AbstractTicket withPriceType(PriceType priceType) {
    // Copies returnJourney besides the constructor values; validated, discount, wideArea and
    // numberOfTickets start at their defaults.
    NightTicket orderNightTicket =
        new NightTicket(ticketClass, priceType, special, zoneDescriptor, startStation);
    orderNightTicket.returnJourney = returnJourney;
    return orderNightTicket;
  }

  @Override
  public final String toString() {
    return "NightTicket {" + super.toString() + ", zoneSet=" + zoneDescriptor.toString() + '}';
  }
}
