/*
 * Full or half price; old data is matched to these constants by name when deserialized.
 */
package ch.legacy.app.tickets.service.model.ticket;

/** Price type as the app's first versions stored it. */
public enum LegacyTicketPriceType {
    FULL, HALF_PRICE
}
