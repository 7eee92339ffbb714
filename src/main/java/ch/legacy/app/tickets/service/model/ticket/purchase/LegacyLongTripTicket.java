package ch.legacy.app.tickets.service.model.ticket.purchase;

/** A long trip ticket as the app's first versions stored it. */
public class LegacyLongTripTicket extends LegacyShortTripTicket {
}
