/*
 * Lists the ticket types and maps order ticket objects onto them by their runtime class. A
 * ZoneTicket or DayPassTicket maps to its plain or connection variant depending on its validated
 * flag, and any class not checked here raises IllegalArgumentException.
 */
package com.albedor.android.wemlin.tickets.service.ticket;

import com.albedor.android.wemlin.tickets.service.order.AbstractTicket;
import com.albedor.android.wemlin.tickets.service.order.DayPassTicket;
import com.albedor.android.wemlin.tickets.service.order.LongTripTicket;
import com.albedor.android.wemlin.tickets.service.order.NightTicket;
import com.albedor.android.wemlin.tickets.service.order.NineOClockDayPassTicket;
import com.albedor.android.wemlin.tickets.service.order.ShortTripTicket;
import com.albedor.android.wemlin.tickets.service.order.ZoneTicket;

/**
 * This enum provides all ticket types.
 */
public enum TicketType {
    SHORT_TRIP, LONG_TRIP, ZONE_TICKET, NINE_O_CLOCK_TICKET, NIGHT_TICKET, DAY_PASS, CONNECTION_TICKET, CONNECTION_DAY_PASS;

    /**
     * Resolves the {@link TicketType} from the given {@link AbstractTicket}
     * @param orderTicket the order ticket
     * @return The resolved {@link TicketType} from the given {@link AbstractTicket}.
     */
    public static TicketType fromOrderTicket(AbstractTicket orderTicket) {
        TicketType ticketType;
        // The first instanceof test that matches decides the type, so reordering the branches can
        // change the result for an object that is an instance of more than one checked class.
        if (orderTicket instanceof LongTripTicket) {
            ticketType = TicketType.LONG_TRIP;
        } else if (orderTicket instanceof ShortTripTicket) {
            ticketType = TicketType.SHORT_TRIP;
        } else if (orderTicket instanceof ZoneTicket) {
            ticketType = TicketType.ZONE_TICKET;
            // A validated zone ticket becomes CONNECTION_TICKET, while an unvalidated one stays
            // ZONE_TICKET.
            if (((ZoneTicket) orderTicket).validated) {
                ticketType = TicketType.CONNECTION_TICKET;
            }
        } else if (orderTicket instanceof NightTicket) {
            ticketType = TicketType.NIGHT_TICKET;
        } else if ((orderTicket instanceof NineOClockDayPassTicket)) {
            ticketType = TicketType.NINE_O_CLOCK_TICKET;
        } else if (orderTicket instanceof DayPassTicket) {
            ticketType = TicketType.DAY_PASS;
            if (((DayPassTicket) orderTicket).validated) {
                ticketType = TicketType.CONNECTION_DAY_PASS;
            }
        } else {
            // A null order ticket fails every instanceof test and reaches this line, where
            // getClass throws NullPointerException instead of the IllegalArgumentException.
            throw new IllegalArgumentException("Ticket type for class '" + orderTicket.getClass().getSimpleName() + "' is not mapped");
        }
        return ticketType;
    }
}
