/*
 * Base class for every ticket that was actually bought. On top of the class, price type and
 * special flag from Ticket, it stores a validity window, the code as ordered lines, the price and
 * a type name. All five fields are final and set only in the protected constructor, which
 * subclasses such as PurchasedTicketWithStartStation call with their own extra data.
 */
package com.albedor.android.wemlin.tickets.service.model.purchase;

import com.albedor.android.wemlin.tickets.service.model.Ticket;
import com.albedor.android.wemlin.tickets.service.model.TicketClass;
import com.albedor.android.wemlin.tickets.service.model.TicketPriceType;

import java.util.Arrays;
import java.util.Date;

/**
 * A real order consists of data from the ordered ticket.
 */
public abstract class PurchasedTicket extends Ticket {

    private final Date validFrom;
    private final Date validTo;
    private final String[] code; //ordered lines of the code
    private final float price;
    private final String typeName;

    protected PurchasedTicket(final TicketClass ticketClass, final TicketPriceType priceType, final boolean special,
                              final Date validFrom, final Date validTo, final String[] code, final float price,
                              final String typeName) {
        super(ticketClass, priceType, special);
        this.validFrom = validFrom;
        this.validTo = validTo;
        // The array is kept as given and getCode returns that same array, so the caller and the
        // ticket share its elements.
        this.code = code;
        this.price = price;
        this.typeName = typeName;
    }

    public Date getValidFrom() {
        return validFrom;
    }

    public Date getValidTo() {
        return validTo;
    }

    public String[] getCode() {
        return code;
    }

    public float getPrice() {
        return price;
    }

    public String getTypeName() {
        return typeName;
    }

    @Override
    public String toString() {
        // Arrays.toString lists the code lines, for example [A, B], where plain concatenation
        // would print only the array's type and identity hash.
        return super.toString() +
               ", validFrom=" + validFrom +
               ", validTo=" + validTo +
               ", code=" + Arrays.toString(code) +
               ", price=" + price +
               ", typeName=" + typeName;
    }
}
