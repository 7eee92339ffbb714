/*
 * Stand-in for the payment provider's SDK, which no registry serves (a billing service): plain
 * classes under the names the app uses, with the members it calls.
 */
package ch.net.session;

/** A payment method. */
public class g {
    /** Its type. */
    public final i f;

    public g(i type) {
        f = type;
    }
}
