/*
 * Serializable base of all stored tickets, holding class, price type, special flag, validity
 * window, code lines, price and type name; subclasses add a start station, a zone count or a zone
 * set.
 */
package ch.legacy.app.tickets.service.model.ticket.purchase;

import ch.legacy.app.tickets.service.model.ticket.LegacyTicketClass;
import ch.legacy.app.tickets.service.model.ticket.LegacyTicketPriceType;

import java.io.Serializable;
import java.util.Date;

/** A bought ticket as the app's first versions stored it. */
public class LegacyPurchasedTicket implements Serializable {
    public LegacyTicketClass ticketClass;
    public LegacyTicketPriceType priceType;
    public boolean isSpecial;
    public Date validFrom;
    public Date validTo;
    public String[] code;
    public float price;
    public String typeName;
}
