/*
 * Defines two ticket states, valid and expired, with no other data.
 */
package com.albedor.android.wemlin.tickets.service.purchase;

public enum TicketStatus {
    VALID,
    EXPIRED
}
