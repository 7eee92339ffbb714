/*
 * Immutable description of one route offered by the server: display text, price, ticket type,
 * level code and zone, set once by the constructor and Serializable.
 */
package com.albedor.android.wemlin.tickets.service.rest.response;

import com.albedor.android.wemlin.tickets.service.ticket.TicketType;
import com.albedor.android.wemlin.tickets.service.ticket.ZoneSpec;

import java.io.Serializable;

/**
 * This is the route that is returned in the response to the ListRoutes message to the server.
 */
public final class Route implements Serializable {

    public final String displayText;

    /**
     * Private and without an accessor here, so within this class only toString reads it.
     */
    private final float price;

    public final TicketType type;

    public final Integer levelCode;

    public final ZoneSpec zoneDescriptor;

    public Route(final String pDisplayText, final float pPrice, final TicketType type,
            final Integer pLevelCode, final ZoneSpec pZoneDescriptor) {
        this.displayText = pDisplayText;
        this.price = pPrice;
        this.type = type;
        this.levelCode = pLevelCode;
        this.zoneDescriptor = pZoneDescriptor;
    }

    @Override
    public String toString() {
        // levelCode is a nullable Integer and prints as "null" when absent.
        return "Route{" + "displayText='" + displayText + '\'' + ", price=" + price + ", type="
                + type
                + ", levelCode=" + levelCode + ", zoneDescriptor=" + zoneDescriptor + '}';
    }

}
