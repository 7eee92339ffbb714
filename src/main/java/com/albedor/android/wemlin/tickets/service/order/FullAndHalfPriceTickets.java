package com.albedor.android.wemlin.tickets.service.order;

import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.ticket.TicketClass2;

/**
 * Order of exactly two tickets derived from one prototype: full price at index 0, half price at
 * index 1.
 */
public final class FullAndHalfPriceTickets extends TicketOrder {

  /**
   * Prototype is differentiated into full-price ticket and half-price ticket by the two-element
   * array defined here: The full-price ticket goes first, the half-price ticket goes second.
   * 
   * <p>
   * The number of full-price tickets and half-price tickets can be set directly on these two
   * tickets.
   * </p>
   * 
   * @param prototype ticket from which both tickets are derived
   */
  public FullAndHalfPriceTickets(AbstractTicket prototype) {
    // The argument order fixes the indices that getFullPriceTicket and getHalfPriceTicket read;
    // the prototype's own numberOfTickets is not carried over.
    super(prototype.withPriceType(PriceType.FULL), prototype.withPriceType(PriceType.HALF_PRICE));
  }

  public final AbstractTicket getFullPriceTicket() {
    return tickets.get(0);
  }

  public final AbstractTicket getHalfPriceTicket() {
    return tickets.get(1);
  }

  /**
   * Sets the class on both tickets so that the full-price and half-price entries stay in the same
   * class.
   */
  public final void setTicketClass(TicketClass2 ticketClass) {
    this.getFullPriceTicket().ticketClass = ticketClass;
    this.getHalfPriceTicket().ticketClass = ticketClass;
  }

  public final void setRegularTickets(int numberOfRegularTickets) {
    this.getFullPriceTicket().numberOfTickets = numberOfRegularTickets;
  }

  public final void setHalfPriceTickets(int numberHalfPriceTickets) {
    this.getHalfPriceTicket().numberOfTickets = numberHalfPriceTickets;
  }

}
