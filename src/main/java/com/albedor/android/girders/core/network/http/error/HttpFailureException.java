package com.albedor.android.girders.core.network.http.error;

/**
 * Exception occurring if some HTTP processing failed.
 */
public final class HttpFailureException extends Exception {

	// ******************************************************
	// Constructors
	// ******************************************************

	/**
	 * Creates a new {@link HttpFailureException} instance with the given
	 * cause.
	 */
	public HttpFailureException(final Throwable cause) {
		// Checked and outside the HttpException hierarchy. The lazy network service getters in
		// TicketsApplication declare it.
		super(cause);
	}

	/**
	 * Creates a new {@link HttpFailureException} with a detail message.
	 */
	public HttpFailureException(final String message) {
		super(message);
	}
}
