/*
 * Carries the server's reply to a ticket order: order id, total price, validity and ticket
 * description, after BaseResponse has rejected a failure status.
 */
package com.albedor.android.wemlin.tickets.service.rest.response;

/**
 * This is the Response sent by server in response to the TicketOrder request.
 */
public final class TicketOrderResponse extends BaseResponse {

    // TicketOrderResponse holds only TicketOrder specific members.

    public final String orderId;

    public final float totalPrice;

    public final String validity;

    public final String ticketDescription;

    /**
     * Argument order is ticketDescription then validity, the reverse of the field order, so
     * callers must pass them in that sequence.
     */
    public TicketOrderResponse(final String status, final String message, final String orderId,
            final float totalPrice,
            final String ticketDescription, final String validity) {
        super(status, message);
        this.orderId = orderId;
        this.ticketDescription = ticketDescription;
        this.totalPrice = totalPrice;
        this.validity = validity;
    }

    @Override
    public String toString() {
        return "TicketOrderResponse{" + "orderId='" + orderId + '\'' + ", totalPrice=" + totalPrice
                + ", validity='"
                + validity + '\'' + '}';
    }
}
