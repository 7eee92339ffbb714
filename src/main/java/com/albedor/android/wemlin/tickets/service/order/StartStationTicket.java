/*
 * Base for order tickets that start at a station, holding the start station plus the flags and
 * discount zones that some subclasses copy in withPriceType.
 */
package com.albedor.android.wemlin.tickets.service.order;

import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.ticket.TicketClass2;
import com.albedor.android.wemlin.tickets.service.ticket.ZoneSet;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;

public abstract class StartStationTicket extends AbstractTicket {

  public Station2 startStation;
  /**
   * These default to false and null until set by callers or by a subclass withPriceType copy.
   */
  public boolean returnJourney;
  public boolean validated;
  public ZoneSet discount;
  /** A ticket of the wide-area zone tickets. */
  public boolean wideArea;

  public StartStationTicket(TicketClass2 ticketClass, PriceType priceType, boolean special,
      Station2 startStation) {
    super(ticketClass, priceType, special);
    this.startStation = startStation;
  }

  @Override
  public String toString() {
    // Appends the start station to the base text, which already holds numberOfTickets.
    return super.toString() + ", startStation=" + startStation;
  }
}
