/*
 * Stand-in for the payment provider's SDK, which no registry serves (a billing service): plain
 * classes under the names the app uses, with the members it calls.
 */
package ch.net.session;

/** A PostFinance card registered under an alias. */
public class c_2 extends a_2 {
    /** The masked card number. */
    public final String b;

    public c_2(String alias, String maskedCardNumber) {
        super(i.f, alias);
        b = maskedCardNumber;
    }
}
