/*
 * Stand-in for the payment provider's SDK, which no registry serves (a billing service): plain
 * classes under the names the app uses, with the members it calls.
 */
package ch.net.session;

/** The session of a payment process: its options, state, and result or failure. */
public class q {

    /** Options of the session. */
    public static final class Options {
        public boolean c;
        public boolean e;
    }

    public final Options g_2 = new Options();
    /** The state. */
    public volatile k i_2 = k.a;
    private volatile a_2 result;
    private volatile Exception failure;

    /** The payment method registered or paid with, once completed. */
    public a_2 l() {
        return result;
    }

    /** What made the session fail. */
    public Exception m() {
        return failure;
    }

    /** Ends the session completed with the method. */
    public void complete(a_2 method) {
        result = method;
        i_2 = k.e;
    }

    /** Ends the session failed. */
    public void fail(Exception cause) {
        failure = cause;
        i_2 = k.g;
    }
}
