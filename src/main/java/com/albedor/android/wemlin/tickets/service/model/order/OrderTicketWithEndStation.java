/*
 * An order ticket defined by its destination station, holding the end station beside the class,
 * price type and special flag from OrderTicket. Copies are rebuilt from the getters and get the
 * same Station reference. The unique id joins the static type id with the station id.
 */
package com.albedor.android.wemlin.tickets.service.model.order;

import com.albedor.android.wemlin.tickets.service.model.TicketClass;
import com.albedor.android.wemlin.tickets.service.model.TicketPriceType;
import com.albedor.android.wemlin.tickets.service.station.model.Station;

/**
 * Defines a ticket in an order.
 *
 */
public class OrderTicketWithEndStation extends OrderTicket {

    private Station endStation;

    public OrderTicketWithEndStation(final TicketClass ticketClass, final TicketPriceType priceType,
                                     final boolean special, final Station endStation) {
        super(ticketClass, priceType, special);
        this.endStation = endStation;
    }

    public Station getEndStation() {
        return endStation;
    }

    @Override
    public OrderTicket copy() {
        return new OrderTicketWithEndStation(getTicketClass(), getPriceType(), isSpecial(), getEndStation());
    }

    @Override
    public OrderTicket copyWithPriceType(final TicketPriceType ticketPriceType) {
        return new OrderTicketWithEndStation(getTicketClass(), ticketPriceType, isSpecial(), getEndStation());
    }

    public static String getTypeId() {
        return "OrderTicketWithEndStation";
    }

    @Override
    public String getUniqueId() {
        // For a station whose getId() gives X the result is "OrderTicketWithEndStation-X". A null
        // end station is accepted by the constructor and fails here with a NullPointerException.
        return getTypeId() +
               "-" +
               endStation.getId();
    }

}
