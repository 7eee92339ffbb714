/*
 * A start-station ticket that adds a count of zones as an int.
 */
package ch.legacy.app.tickets.service.model.ticket.purchase;

/** A ticket for a number of zones, as the app's first versions stored it. */
public class LegacyZoneTicket extends LegacyTicketWithStartStation {
    public int zones;
}
