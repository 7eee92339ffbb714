/*
 * Order ticket bound to an end station, whose kind key names that station.
 */
package com.albedor.android.wemlin.tickets.service.order;

import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.ticket.TicketClass2;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;
import com.google.common.base.Preconditions;

public final class EndStationTicket extends AbstractTicket {

  public Station2 endStation;

  public EndStationTicket(TicketClass2 ticketClass, PriceType priceType, boolean special,
      Station2 endStation) {
    super(ticketClass, priceType, special);
    // Guava throws NullPointerException here for a null station, so describe can read its
    // stationId unless the public field is later set to null.
    Preconditions.checkNotNull(endStation);
    this.endStation = endStation;
  }

  @Override
  public final AbstractTicket withPriceType(PriceType priceType) {
    return new EndStationTicket(ticketClass, priceType, special, endStation);
  }

  @Override
  public final String describe() {
    // typeName supplies the prefix, so a station with id 42 gives OrderTicketWithEndStation-42.
    return typeName() + '-' + endStation.stationId;
  }

  public static String typeName() {
    return "OrderTicketWithEndStation";
  }
}
