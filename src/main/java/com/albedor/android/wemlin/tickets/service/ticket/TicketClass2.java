package com.albedor.android.wemlin.tickets.service.ticket;

/**
 * 1st/2nd class enum for tickets
 */
public enum TicketClass2 {
    /**
     * Declared order is FIRST then SECOND, as ordinal() and values() report.
     */
    FIRST, SECOND;
}
