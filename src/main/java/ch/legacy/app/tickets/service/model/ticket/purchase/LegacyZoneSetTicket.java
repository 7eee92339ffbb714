/*
 * A stored ticket that names one of the fixed zone sets and, unlike the zone ticket, carries no
 * start station.
 */
package ch.legacy.app.tickets.service.model.ticket.purchase;

import ch.legacy.app.tickets.service.model.ticket.LegacyTicketZoneSet;

/** A ticket for a set of zones, as the app's first versions stored it. */
public class LegacyZoneSetTicket extends LegacyPurchasedTicket {
    public LegacyTicketZoneSet zoneSet;
}
