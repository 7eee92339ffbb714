package com.albedor.android.wemlin.tickets.service.purchase;

/**
 * Wrapper class around PurchasedTicket objects stored on the device from past purchases, together with the times at
 * which they were stored.
 *
 */
public final class StoredTicket {

    /**
     * The ticket that is stored on the client
     */
    public PurchasedTicket ticket;

    /**
     * The system time when this object was stored for the first time.
     */
    public long storageTime;

    /**
     * The server time when this object was stored for the first time
     */
    public long serverTime;

    /**
     * Constructor for a StoredTicket object.
     *
     * @param ticket
     *            - the underlying ticket
     * @param storageTime
     *            - the time the ticket was stored
     * @param serverTime
     *            - the server time sent by the server on order confirmation
     */
    public StoredTicket(PurchasedTicket ticket, long storageTime, long serverTime) {
        this.ticket = ticket;
        this.storageTime = storageTime;
        this.serverTime = serverTime;
    }

    @Override
    public final boolean equals(Object o) {

        if (this == o) {
            return true;
        }
        if (!(o instanceof StoredTicket)) {
            return false;
        }

        StoredTicket that = (StoredTicket) o;
        // Equality delegates to the wrapped ticket only. storageTime and serverTime are ignored,
        // so the same ticket stored at two times counts as equal. ticket must be non-null.
        if (!ticket.equals(that.ticket)) {
            return false;
        }
        return true;
    }

    /**
     * Only the wrapped ticket is taken into account.
     */
    @Override
    public final int hashCode() {
        // Matches equals, which also compares only the wrapped ticket.
        return this.ticket.hashCode();
    }

}
