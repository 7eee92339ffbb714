package com.albedor.android.wemlin.tickets.service.rest.response;

import java.util.List;

/**
 * Returns the Response for the ListRoutes message sent to the server. It consists of a list of
 * routes.
 */
public final class RoutesResponse extends BaseResponse {

    /**
     * Route list sent by the server.
     */
    public final List<Route> routes;

    /**
     * The base constructor rejects FAILURE and unknown statuses.
     */
    public RoutesResponse(final String status, final String message, final List<Route> routes) {
        super(status, message);
        this.routes = routes;
    }

    @Override
    public String toString() {
        // Omits the status and message from the base class.
        return "ListRoutesResponse{" + "routes=" + routes + '}';
    }
}
