package com.albedor.android.wemlin.tickets.service.ticket;

import java.io.Serializable;
import java.util.List;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

/**
 * A ticket order is a list of tickets that has to contain at least one ticket.
 * 
 * 
 * @param <T>
 *            ticket type
 */
public abstract class TicketOrder<T extends Ticket2> implements Serializable {

	public List<T> tickets;

	// -------------------------------------------------------------------------
	// Constructors
	// -------------------------------------------------------------------------

	public TicketOrder(List<T> tickets) {
		Preconditions.checkNotNull(tickets);
		Preconditions.checkArgument(tickets.size() > 0);
		// The caller's list is kept, not copied, and the field is public and non-final, so its
		// contents can change after construction.
		this.tickets = tickets; 
	}

	public TicketOrder(T... tickets) {
		this(Lists.newArrayList(tickets));
	}

	// -------------------------------------------------------------------------
	// Common Methods
	// -------------------------------------------------------------------------

	@Override
	public String toString() {
		return "tickets=" + tickets + "}";
	}
}
