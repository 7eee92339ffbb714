/*
 * Stand-in for the payment provider's SDK, which no registry serves (a billing service): plain
 * classes under the names the app uses, with the members it calls.
 */
package ch.net.session;

/** Counts the confirm dialogs shown. */
public final class Counter {
    public static int count;

    private Counter() {
    }
}
