package com.albedor.android.wemlin.tickets.service.rest.response;

/**
 * This is the Response sent by server in response to the TicketOffer request.
 */
public final class TicketOfferResponse extends BaseResponse {

    // TicketOfferResponse holds only TicketOffer specific members.

    public final String name;

    public final String endStation;

    /**
     * The base constructor rejects FAILURE and unknown statuses before name and endStation are
     * set.
     */
    public TicketOfferResponse(final String status, final String message, final String name,
            final String endStation) {
        super(status, message);
        this.name = name;
        this.endStation = endStation;
    }

    @Override
    public String toString() {
        // Omits the status and message from the base class.
        return "TicketOfferResponse{" + "name='" + name + '\'' + ", endStation='" + endStation
                + '\'' + '}';
    }
}
