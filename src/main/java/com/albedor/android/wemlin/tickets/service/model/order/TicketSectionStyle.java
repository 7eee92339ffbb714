package com.albedor.android.wemlin.tickets.service.model.order;

/** Style of a ticket section of the v1.x data model. */
public enum TicketSectionStyle {
    FIRST, SECOND
}
