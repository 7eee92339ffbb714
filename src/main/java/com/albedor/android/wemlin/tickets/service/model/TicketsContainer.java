package com.albedor.android.wemlin.tickets.service.model;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

/**
 * Abstract ticket container.
 */
public abstract class TicketsContainer<T extends Ticket> implements Serializable {

  private List<T> tickets;

  /**
   * Create a new instance of {@link TicketsContainer}.
   * 
   * @param tickets
   *          a {@link List} of tickets for this container. Mandatory parameter, must not be empty.
   */
  public TicketsContainer(final List<T> tickets) {
    Preconditions.checkNotNull(tickets);
    Preconditions.checkArgument(tickets.size() > 0);
    // The list is kept as given, not copied, so later changes by the caller show through.
    this.tickets = tickets;
  }

  public TicketsContainer(@SuppressWarnings("unchecked") T... tickets) {
    this(Lists.newArrayList(tickets));
  }

  /**
   * @return the tickets
   */
  public List<T> getTickets() {
    return tickets;
  }

  /**
   * @param tickets
   *          the tickets to set
   */
  public void setTickets(List<T> tickets) {
    // Replaces the list without the checks the constructor applies.
    this.tickets = tickets;
  }

  @Override
  public String toString() {
    return "tickets=" + tickets + "}";
  }

}
