/*
 * Two price types; ordinal() gives FULL 0 and HALF_PRICE 1.
 */
package com.albedor.android.wemlin.tickets.service.model;

/** Price type of the v1.x data model. */
public enum TicketPriceType {
    FULL, HALF_PRICE
}
