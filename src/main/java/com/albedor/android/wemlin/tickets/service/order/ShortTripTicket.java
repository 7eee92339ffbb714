/*
 * Non-final short-trip order ticket that LongTripTicket extends; subclasses may override
 * withPriceType, getModelVersion and toString, but describe is final.
 */
package com.albedor.android.wemlin.tickets.service.order;

import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.ticket.TicketClass2;
import com.albedor.android.wemlin.tickets.service.serializer.SerializableModel;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;

/**
 * Ticket for a short trip from a start station.
 */
public class ShortTripTicket extends StartStationTicket implements SerializableModel {

  public ShortTripTicket(TicketClass2 ticketClass, PriceType priceType, boolean special,
      Station2 startStation) {
    super(ticketClass, priceType, special, startStation);
  }

  @Override
  public AbstractTicket withPriceType(PriceType priceType) {
    // Copies returnJourney along with the constructor values; the count and the other flags
    // restart at their defaults.
    ShortTripTicket orderShortTripTicket =
        new ShortTripTicket(ticketClass, priceType, special, startStation);
    orderShortTripTicket.returnJourney = returnJourney;
    return orderShortTripTicket;
  }

  @Override
  public final String describe() {
    // A fixed key, so every short-trip ticket, including subclasses, shares one kind regardless of
    // station.
    return "ShortTripTicket";
  }

  @Override
  public int getModelVersion() {
    return 1;
  }

  @Override
  public String toString() {
    return "OrderShortTripTicket{" + super.toString() + '}';
  }
}
