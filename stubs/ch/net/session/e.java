/*
 * Stand-in for the payment provider's SDK, which no registry serves (a billing service): plain
 * classes under the names the app uses, with the members it calls.
 */
package ch.net.session;

/** A payment refused by the provider, with its error code. */
public class e extends Exception {
    /** The error code. */
    public final String a;

    public e(String message, String code) {
        super(message);
        a = code;
    }
}
