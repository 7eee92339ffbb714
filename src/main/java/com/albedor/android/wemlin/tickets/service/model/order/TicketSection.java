/*
 * Groups order tickets under a title and a display style for one section of a ticket list. It also
 * keeps a cap on buttons, which is only read through a getter. The ticket list goes to
 * TicketsContainer as given, and toString prints only the container's contents, leaving out the
 * title, the style and the cap.
 */
package com.albedor.android.wemlin.tickets.service.model.order;

import com.albedor.android.wemlin.tickets.service.model.TicketsContainer;

import java.io.Serializable;
import java.util.List;

/**
 * Represents a section of the ticket-list.
 * Each section has a title and a style.
 *
 */
public class TicketSection extends TicketsContainer<OrderTicket> implements Serializable {

    private final String title;
    private final TicketSectionStyle style;
    private final int maxNumberOfButtons;

    public TicketSection(final String title, List<OrderTicket> tickets, final TicketSectionStyle style,
                         final int maxNumberOfButtons) {
        super(tickets);
        this.title = title;
        this.style = style;
        this.maxNumberOfButtons = maxNumberOfButtons;
    }

    public String getTitle() {
        return title;
    }

    public TicketSectionStyle getStyle() {
        return style;
    }

    @Override
    public String toString() {
        return "TicketSection{" +
               super.toString() +
               '}';
    }

    public int getMaxNumberOfButtons() {
        return maxNumberOfButtons;
    }
}
