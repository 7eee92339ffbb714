package com.albedor.android.girders.core.network.http.error;

/**
 * Abstract, so only the concrete subclasses are thrown. Catching it covers them, but not
 * HttpRuntimeException or HttpFailureException, which sit outside this hierarchy.
 */
public abstract class HttpException extends Exception {

    // ******************************************************
    // Constructors
    // ******************************************************

    /**
     * Creates a new {@link HttpException} exception instance with the given
     * message.
     */
    public HttpException(final String message) {
        super(message);
    }

    /**
     * Creates a new {@link HttpException} exception instance with the given
     * cause.
     */
    public HttpException(final Throwable cause) {
        // Throwable sets the message to cause.toString(), or to null when cause is null.
        super(cause);
    }
}
