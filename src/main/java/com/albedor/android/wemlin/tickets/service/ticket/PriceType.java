package com.albedor.android.wemlin.tickets.service.ticket;

/**
 * Price Type enum for tickets
 */
public enum PriceType {
    /**
     * Full fare or half fare, and no other price type exists here.
     */
    FULL, HALF_PRICE;
}
