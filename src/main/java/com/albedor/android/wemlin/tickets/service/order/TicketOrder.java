package com.albedor.android.wemlin.tickets.service.order;

import com.albedor.android.wemlin.tickets.service.ticket.PriceType;

import java.io.Serializable;

/**
 * Order over any number of tickets; a call with no arguments gives an empty order.
 */
public class TicketOrder extends com.albedor.android.wemlin.tickets.service.ticket.TicketOrder<AbstractTicket> implements Serializable {

  public TicketOrder(AbstractTicket... tickets) {
    super(tickets);
  }

  /**
   * Counts the number of tickets of the order that are half-price tickets.
   * 
   * @return number of half-price tickets
   */
  public final int countHalfPriceTickets() {
    return countTicketsOfType(PriceType.HALF_PRICE);
  }

  /**
   * Adds the numberOfTickets of every ticket whose price type equals the given one, not the count
   * of entries in the list.
   */
  public final int countTicketsOfType(PriceType ticketPriceType) {
    int nrOfTicketsOfType = 0;
    for (AbstractTicket ticket : tickets) {
      // A null argument matches nothing and gives 0; a ticket with a null priceType throws here.
      if (ticket.priceType.equals(ticketPriceType)) {
        nrOfTicketsOfType += ticket.numberOfTickets;
      }
    }
    return nrOfTicketsOfType;
  }

  @Override
  public String toString() {
    return "Order{" + super.toString() + '}';
  }
}
