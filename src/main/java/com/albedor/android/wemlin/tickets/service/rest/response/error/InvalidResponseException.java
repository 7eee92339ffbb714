package com.albedor.android.wemlin.tickets.service.rest.response.error;

/**
 * If the request returns an error or indicates failure, this is used to throw a error message with
 * the relevant information.
 */
public final class InvalidResponseException extends RuntimeException {

    /**
     * Unchecked, so response constructors can throw it without declaring it.
     */
    public InvalidResponseException(final String pMessage) {
        super(pMessage);
    }

}
