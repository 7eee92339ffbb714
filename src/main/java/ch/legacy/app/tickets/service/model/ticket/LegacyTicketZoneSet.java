/*
 * The three stored zone sets; deserialization matches the constants by name.
 */
package ch.legacy.app.tickets.service.model.ticket;

/** Zone sets as the app's first versions stored them. */
public enum LegacyTicketZoneSet {
    ZONE_10, ZONES_10_11_13_15, ALL_ZONES
}
