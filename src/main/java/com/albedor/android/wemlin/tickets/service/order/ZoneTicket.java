/*
 * Zone order ticket from a start station, with a required zone descriptor and an optional level
 * code. withPriceType carries the zone data, the level code and the station-ticket flags over to
 * the new price type. describe keys the ticket by its zones.
 */
package com.albedor.android.wemlin.tickets.service.order;

import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.ticket.TicketClass2;
import com.albedor.android.wemlin.tickets.service.ticket.ZoneSpec;
import com.albedor.android.wemlin.tickets.service.serializer.SerializableModel;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;
import com.google.common.base.Preconditions;

/**
 * Ticket with a start station and zone validity.
 */
public final class ZoneTicket extends StartStationTicket implements SerializableModel {

  public final ZoneSpec zoneDescriptor;
  public final Integer levelCode;

  public ZoneTicket(TicketClass2 ticketClass, PriceType priceType, boolean special,
      Station2 startStation, ZoneSpec zoneDescriptor) {
    super(ticketClass, priceType, special, startStation);
    // Guava throws NullPointerException for a null descriptor, so describe and toString can
    // dereference it.
    Preconditions.checkNotNull(zoneDescriptor);
    this.zoneDescriptor = zoneDescriptor;
    // The short form leaves levelCode null; unlike DayPassTicket, it keeps the given special flag.
    this.levelCode = null;
  }

  public ZoneTicket(TicketClass2 ticketClass, PriceType priceType, boolean special,
      Station2 startStation, ZoneSpec zoneDescriptor, Integer levelCode) {
    super(ticketClass, priceType, special, startStation);
    Preconditions.checkNotNull(zoneDescriptor);
    this.zoneDescriptor = zoneDescriptor;
    this.levelCode = levelCode;
  }

  @Override
  public final AbstractTicket withPriceType(PriceType priceType) {
    ZoneTicket orderZoneTicket =
        new ZoneTicket(ticketClass, priceType, special, startStation, zoneDescriptor, levelCode);
    orderZoneTicket.returnJourney = returnJourney;
    orderZoneTicket.validated = validated;
    orderZoneTicket.discount = discount;
    return orderZoneTicket;
  }

  @Override
  public final String describe() {
    return "ZoneTicket-" + zoneDescriptor.describe();
  }

  @Override
  public final int getModelVersion() {
    // Reports model version 0, where the other serializable order tickets here report 1.
    return 0;
  }

  @Override
  public final String toString() {
    return "OrderZoneTicket{" + super.toString() + ", zones=" + zoneDescriptor.toString() + '}';
  }
}
