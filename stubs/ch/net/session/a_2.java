/*
 * Stand-in for the payment provider's SDK, which no registry serves (a billing service): plain
 * classes under the names the app uses, with the members it calls.
 */
package ch.net.session;

/** A payment method registered under an alias. */
public class a_2 extends g {
    /** The alias. */
    public final String a;

    public a_2(i type, String alias) {
        super(type);
        a = alias;
    }
}
