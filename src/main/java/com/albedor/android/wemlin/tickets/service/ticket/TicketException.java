/*
 * Unchecked exception that carries only a message for ticket failures.
 */
package com.albedor.android.wemlin.tickets.service.ticket;

/**
 * Ticket related exception.
 */
public final class TicketException extends RuntimeException {

	public TicketException(String msg) {
		super(msg);
	}

}
