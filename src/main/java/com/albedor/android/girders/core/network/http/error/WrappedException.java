package com.albedor.android.girders.core.network.http.error;

/**
 * A checked HttpException built only from a cause, like CauseException.
 */
public final class WrappedException extends HttpException {

	// ******************************************************
	// Constructors
	// ******************************************************

	/**
	 * Creates a new {@link WrappedException} instance with the given cause.
	 */
	public WrappedException(final Throwable cause) {
		super(cause);
	}
}
