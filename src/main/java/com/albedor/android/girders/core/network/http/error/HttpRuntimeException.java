package com.albedor.android.girders.core.network.http.error;

/**
 * Unchecked, so methods need not declare it. It does not extend HttpException, so a catch of that
 * type does not catch it.
 */
public final class HttpRuntimeException extends RuntimeException {

	// ******************************************************
	// Constructors
	// ******************************************************

	/**
	 * Creates a {@link HttpRuntimeException} exception instance without an
	 * error message.
	 */
	public HttpRuntimeException() {
		super();
	}

	/**
	 * Creates a {@link HttpRuntimeException} exception with the given message.
	 */
	public HttpRuntimeException(final String message) {
		super(message);
	}
}
