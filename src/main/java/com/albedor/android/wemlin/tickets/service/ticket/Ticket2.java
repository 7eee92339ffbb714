/*
 * Holds the class, price type and special flag that concrete ticket subclasses share, set together
 * in the constructor. toString renders them as a comma-separated list for subclasses to reuse.
 */
package com.albedor.android.wemlin.tickets.service.ticket;

import java.io.Serializable;

/**
 * Common ticket parameters.
 */
public abstract class Ticket2 implements Serializable {

    // -------------------------------------------------------------------------
    // Ticket Parameters
    // -------------------------------------------------------------------------

    public TicketClass2 ticketClass;

    public final PriceType priceType;

    public final boolean special;

    // -------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------

    public Ticket2(TicketClass2 ticketClass, PriceType priceType, boolean special) {
        // No argument is checked, so any reference may be null, and toString then prints null for
        // it.
        this.ticketClass = ticketClass;
        this.priceType = priceType;
        this.special = special;
    }

    @Override
    public String toString() {
        return "ticketClass=" + ticketClass +
                ", priceType=" + priceType +
                ", special=" + special;
    }

}
