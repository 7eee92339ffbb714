package com.albedor.android.wemlin.tickets.service.purchase;

import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.ticket.Ticket2;
import com.albedor.android.wemlin.tickets.service.ticket.TicketClass2;
import com.albedor.android.wemlin.tickets.service.ticket.ValidationCode;
import java.util.Date;

/**
 * Abstract base class for all types of purchased tickets.
 *
 */
public abstract class PurchasedTicket extends Ticket2 {

    /**
     * The DateTime since the Ticket is valid. Use {@link #getValidFrom()} to get the actual date.
     */
    private final Date validFrom;
    /**
     * The DateTime until the Ticket is valid. Use {@link #getValidTo()} to get the actual date.
     */
    private final Date validTo;
    /** the code for the Ticket */
    public final ValidationCode code;
    /** the price this Ticket was bought for */
    public final float price;
    /** the human readable typename for the Ticket */
    public final String typeName;

    /**
     * Constructor for a Ticket object.
     *
     * @param ticketClass
     *            the ticket class
     * @param priceType
     *            the price type of the ticket
     * @param special
     *            flag signaling, if the ticket is a special ticket
     * @param validFrom
     *            the validity beginning date/time
     * @param validTo
     *            the validity ending date/time
     * @param code
     *            the ticket code
     * @param price
     *            the price of the ticket
     * @param typeName
     *            the human readable typename for the ticket
     */
    protected PurchasedTicket(TicketClass2 ticketClass, final PriceType priceType,
            final boolean special, final Date validFrom, final Date validTo, final ValidationCode code, final float price,
            final String typeName) {
        // The Date arguments are stored by reference, not copied, so later changes to the caller's
        // Date objects show through here.
        super(ticketClass, priceType, special);
        this.validFrom = validFrom;
        this.validTo = validTo;
        this.code = code;
        this.price = price;
        this.typeName = typeName;
    }

    /**
     * Returns the validity start of the ticket
     *
     */
    public Date getValidFrom() {
        // Subclasses may override this; MultiCardTicket returns its first ride's date instead of
        // this field, so read validity through the getters.
        return this.validFrom;
    }

    /**
     * Returns the validity end of the ticket
     *
     */
    public Date getValidTo() {
        return this.validTo;
    }

    @Override
    public String toString() {
        // Prints the fields, not the getters, so for a MultiCardTicket it shows the constructor
        // dates, not the first ride's.
        return super.toString() + ", validFrom=" + this.validFrom + ", validTo=" + this.validTo + ", code="
                + this.code + ", price=" + this.price + ", typeName=" + this.typeName;
    }

}
