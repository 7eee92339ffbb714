/*
 * Stand-in for the payment provider's SDK, which no registry serves (a billing service): plain
 * classes under the names the app uses, with the members it calls.
 */
package ch.b.a;

import ch.net.session.a_2;
import ch.net.session.i;

/** A credit card registered under an alias. */
public class b_2 extends a_2 {
    /** The masked card number. */
    public final String e;
    /** Expiry year. */
    public final int d;
    /** Expiry month. */
    public final int c;
    /** The card holder. */
    public final String b;

    public b_2(i type, String alias, String maskedCardNumber, int expiryYear, int expiryMonth, String cardHolder) {
        super(type, alias);
        e = maskedCardNumber;
        d = expiryYear;
        c = expiryMonth;
        b = cardHolder;
    }
}
