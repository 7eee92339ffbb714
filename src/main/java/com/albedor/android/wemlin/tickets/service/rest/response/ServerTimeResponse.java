package com.albedor.android.wemlin.tickets.service.rest.response;

/**
 * This is the response for the server time request.
 */
public final class ServerTimeResponse extends BaseResponse {

    public final String name;

    public final long serverTime;

    /**
     * The base constructor throws InvalidResponseException for a FAILURE or unknown status.
     */
    public ServerTimeResponse(final String status, final String message, final String name,
            final long serverTime) {
        super(status, message);
        this.name = name;
        this.serverTime = serverTime;
    }

}
