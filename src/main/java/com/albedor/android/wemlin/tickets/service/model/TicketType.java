/*
 * Names the four ticket kinds and maps an order ticket to its kind by runtime class.
 */
package com.albedor.android.wemlin.tickets.service.model;

import com.albedor.android.wemlin.tickets.service.model.order.OrderDayPassTicket;
import com.albedor.android.wemlin.tickets.service.model.order.OrderLongTripTicket;
import com.albedor.android.wemlin.tickets.service.model.order.OrderShortTripTicket;
import com.albedor.android.wemlin.tickets.service.model.order.OrderTicket;
import com.albedor.android.wemlin.tickets.service.model.order.OrderZoneTicket;

public enum TicketType {
  SHORT_TRIP, LONG_TRIP, ZONE_TICKET, DAY_PASS;

  public static TicketType fromOrderTicket(OrderTicket ot) {
    // Checks run in this order, so a class that is a subtype of two of these order types gets the
    // first match. Null matches none of them and ends in the exception.
    if (ot instanceof OrderLongTripTicket) {
      return TicketType.LONG_TRIP;
    } else if (ot instanceof OrderShortTripTicket) {
      return TicketType.SHORT_TRIP;
    } else if (ot instanceof OrderZoneTicket) {
      return TicketType.ZONE_TICKET;
    } else if(ot instanceof OrderDayPassTicket) {
      return TicketType.DAY_PASS;
    } else {
      throw new IllegalArgumentException("Ticket type for class " + ot + " is not mapped");
    }
  }
}
