/*
 * Order ticket that carries only the class, price type and special flag inherited from the base
 * ticket, with a fixed kind key.
 */
package com.albedor.android.wemlin.tickets.service.order;

import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.ticket.TicketClass2;

/**
 * Connecting ticket with no station or zone data.
 */
public final class ConnectingTicket extends AbstractTicket {

  public ConnectingTicket(TicketClass2 ticketClass, PriceType priceType, boolean special) {
    super(ticketClass, priceType, special);
  }

  @Override
  public final AbstractTicket withPriceType(PriceType priceType) {
    // Only those three values are carried over, so numberOfTickets starts at zero in the copy.
    return new ConnectingTicket(ticketClass, priceType, special);
  }

  @Override
  public final String describe() {
    return "OrderConnectingTicket";
  }
}
