/*
 * Validates the status string of a server reply and keeps it with its message. Construction
 * succeeds only for SUCCESS or SUCCESS_WITH_WARNING, so every response object that exists reports
 * one of those two.
 */
package com.albedor.android.wemlin.tickets.service.rest.response;

import com.albedor.android.wemlin.tickets.service.rest.response.error.InvalidResponseException;

import java.io.Serializable;

/**
 * Base response contains the Response status and message returned.
 */
public class BaseResponse implements Serializable {

    public enum ResponseStatus {
        SUCCESS,
        SUCCESS_WITH_WARNING,
        FAILURE
    }

    public final ResponseStatus status;
    public final String message;

    public BaseResponse(final String pResponseStatus, final String pMessage) {
        try {
            // Matching is exact and case-sensitive, so "success" is rejected; a null status throws
            // NullPointerException instead, which is not caught here.
            this.status = ResponseStatus.valueOf(pResponseStatus);
        } catch (IllegalArgumentException e) {
            throw new InvalidResponseException("Request returned invalid status: " + pResponseStatus
                    + ": " + pMessage);
        }
        if (status == ResponseStatus.FAILURE) {
            throw new InvalidResponseException(pMessage);
        }
        this.message = pMessage;
    }

    /**
     * @return String representation of the status and the message.
     */
    @Override
    public String toString() {
        return "status=" + status + ", message='" + message + '\'';
    }
}
