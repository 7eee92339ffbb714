/*
 * Serialized enums are read back by name, so the constant names must stay as they are.
 */
package ch.legacy.app.tickets.service.model.ticket;

/** Ticket class as the app's first versions stored it. */
public enum LegacyTicketClass {
    FIRST, SECOND
}
