/*
 * One stored order: its id, its tickets, and two long timestamps, one from the server and one
 * taken locally.
 */
package ch.legacy.app.tickets.service.model.ticket.purchase;

import java.io.Serializable;
import java.util.List;

/** A purchase as the app's first versions stored it. */
public class LegacyPurchase implements Serializable {
    public String orderId;
    public List<LegacyPurchasedTicket> tickets;
    public long serverTime;
    public long systemTimeWhenStored;
}
