package ch.legacy.app.tickets.service.model.ticket.purchase;

/** A short trip ticket as the app's first versions stored it. */
public class LegacyShortTripTicket extends LegacyTicketWithStartStation {
}
