/*
 * Titled group of order tickets built from a list, adding a style code and a button limit to the
 * inherited ticket collection, and wrapping the parent's text in TicketSection{...}.
 */
package com.albedor.android.wemlin.tickets.service.order;

import com.albedor.android.wemlin.tickets.service.ticket.TicketOrder;

import java.io.Serializable;
import java.util.List;

/**
 * A titled group of tickets.
 */
public final class TicketSection extends TicketOrder<AbstractTicket> implements Serializable {

  public final String title;
  public final int style;
  public final int maxNumberOfButtons;

  public TicketSection(String title, List<AbstractTicket> tickets, int style,
      int maxNumberOfButtons) {
    super(tickets);
    this.title = title;
    this.style = style;
    this.maxNumberOfButtons = maxNumberOfButtons;
  }

  @Override
  public final String toString() {
    return "TicketSection{" + super.toString() + '}';
  }
}
