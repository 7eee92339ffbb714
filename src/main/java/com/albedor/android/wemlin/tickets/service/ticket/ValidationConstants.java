package com.albedor.android.wemlin.tickets.service.ticket;

/**
 * A bunch of validation constants.
 * 
 */
public final class ValidationConstants {

	/**
	 * Shared instance whose fields are final, so they cannot be reassigned.
	 */
	public static final ValidationCode EMPTY_VALIDATION = new ValidationCode("", "");
	
}
