package com.albedor.android.wemlin.tickets.service.order;

import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.ticket.Ticket2;
import com.albedor.android.wemlin.tickets.service.ticket.TicketClass2;

/**
 * Base class of the tickets of an order, carrying how many of them are ordered.
 */
public abstract class AbstractTicket extends Ticket2 {

  /** Number of tickets of this kind in the order. */
  public int numberOfTickets;

  /**
   * numberOfTickets is not a constructor argument and has to be set after creation.
   */
  public AbstractTicket(TicketClass2 ticketClass, PriceType priceType, boolean special) {
    super(ticketClass, priceType, special);
  }

  @Override
  public String toString() {
    return super.toString() + ", numberOfTickets=" + numberOfTickets;
  }

  /** Creates a ticket of the same kind, but at a different price type. */
  public abstract AbstractTicket withPriceType(PriceType priceType);

  /** Returns a key naming the kind of this ticket. */
  public abstract String describe();

}
