/*
 * An HTTP failure that carries the response status code, with a message built from that code and
 * the reason phrase.
 */
package com.albedor.android.girders.core.network.http.error;

public final class HttpStatusException extends HttpException {

	// ******************************************************
	// Data Members
	// ******************************************************

	private final int statusCode;

	// ******************************************************
	// Constructors
	// ******************************************************

	/**
	 * Creates a new exception instance with the given properties.
	 */
	public HttpStatusException(final String reason, final int statusCode) {
		// A null reason is written as "null"; reason "Not Found" with code 404 gives "HTTP error
		// with code 404 appeared: Not Found".
		super("HTTP error with code " + statusCode + " appeared: " + (reason == null ? "null" : reason));

		this.statusCode = statusCode;
	}
}
