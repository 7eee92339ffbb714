/*
 * Adds the start station to a stored ticket; the short trip, long trip and zone tickets build on
 * it.
 */
package ch.legacy.app.tickets.service.model.ticket.purchase;

import ch.legacy.android.wemlin.tickets.service.station.model.LegacyStation;

/** A ticket from a start station, as the app's first versions stored it. */
public class LegacyTicketWithStartStation extends LegacyPurchasedTicket {
    public LegacyStation startStation;
}
