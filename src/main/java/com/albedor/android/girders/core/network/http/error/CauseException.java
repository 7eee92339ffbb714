package com.albedor.android.girders.core.network.http.error;

/**
 * Checked exception that carries only a cause. Throwable takes the message from the cause's
 * toString().
 */
public final class CauseException extends HttpException {

	// ******************************************************
	// Constructors
	// ******************************************************

	/**
	 * Creates a new exception instance with the given cause.
	 */
	public CauseException(final Throwable cause) {
		super(cause);
	}
}
