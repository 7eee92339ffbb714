/*
 * Day-pass order ticket tied to a start station and a zone descriptor, with an optional level
 * code. withPriceType builds a sibling at another price type and copies the station-ticket flags.
 * describe builds the kind key from the zone descriptor's own key.
 */
package com.albedor.android.wemlin.tickets.service.order;

import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.ticket.TicketClass2;
import com.albedor.android.wemlin.tickets.service.ticket.ZoneSpec;
import com.albedor.android.wemlin.tickets.service.serializer.SerializableModel;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;

public final class DayPassTicket extends StartStationTicket implements SerializableModel {

  public final ZoneSpec zoneDescriptor;
  public Integer levelCode;

  public DayPassTicket(TicketClass2 ticketClass, PriceType priceType, ZoneSpec zoneDescriptor,
      Station2 startStation) {
    // This shorter form always orders a non-special ticket and leaves levelCode null.
    super(ticketClass, priceType, false, startStation);
    this.zoneDescriptor = zoneDescriptor;
    this.levelCode = null;
  }

  public DayPassTicket(TicketClass2 ticketClass, PriceType priceType, boolean special,
      ZoneSpec zoneDescriptor, Station2 startStation, Integer levelCode) {
    super(ticketClass, priceType, special, startStation);
    this.zoneDescriptor = zoneDescriptor;
    this.levelCode = levelCode;
  }

  @Override
  public final AbstractTicket withPriceType(PriceType priceType) {
    // Copies returnJourney, validated and discount along with the constructor arguments; wideArea
    // and numberOfTickets are not copied, so the copy starts at false and zero.
    DayPassTicket orderDayPassTicket =
        new DayPassTicket(ticketClass, priceType, special, zoneDescriptor, startStation, levelCode);
    orderDayPassTicket.returnJourney = returnJourney;
    orderDayPassTicket.validated = validated;
    orderDayPassTicket.discount = discount;
    return orderDayPassTicket;
  }

  @Override
  public final String describe() {
    // Joins the prefix with the zone key, so a zone key Z gives DayPassTicket-Z.
    return "DayPassTicket-" + zoneDescriptor.describe();
  }

  @Override
  public final int getModelVersion() {
    return 1;
  }

  @Override
  public final String toString() {
    return "OrderDayPassTicket{" + super.toString() + ", zoneSet=" + zoneDescriptor.toString()
        + '}';
  }
}
