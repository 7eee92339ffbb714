package com.albedor.android.wemlin.tickets.service.model;

import java.io.Serializable;

/**
 * Information about a generic ticket, that is common to all ticket types.
 */
public abstract class Ticket implements Serializable {

  /**
   * The ticket class is the only mutable field. Price type and the special flag are fixed at
   * construction.
   */
  private TicketClass ticketClass;
  private final TicketPriceType priceType;
  private final boolean special;

  public Ticket(TicketClass ticketClass, TicketPriceType priceType, boolean special) {
    super();
    this.ticketClass = ticketClass;
    this.priceType = priceType;
    this.special = special;
  }

  /**
   * @return the ticketClass
   */
  public TicketClass getTicketClass() {
    return ticketClass;
  }

  /**
   * @param ticketClass the ticketClass to set
   */
  public void setTicketClass(TicketClass ticketClass) {
    this.ticketClass = ticketClass;
  }

  /**
   * @return the priceType
   */
  public TicketPriceType getPriceType() {
    return priceType;
  }

  /**
   * @return if the ticket is a special ticket or not
   */
  public boolean isSpecial() {
    return special;
  }

  @Override
  public String toString() {
    return "ticketClass=" + ticketClass + ", priceType=" + priceType + ", special=" + special;
  }

}
