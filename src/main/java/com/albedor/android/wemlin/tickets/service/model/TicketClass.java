/*
 * Two ticket classes; ordinal() gives FIRST 0 and SECOND 1.
 */
package com.albedor.android.wemlin.tickets.service.model;

/** Ticket class of the v1.x data model. */
public enum TicketClass {
    FIRST, SECOND
}
