/*
 * Stand-in for the payment provider's SDK, which no registry serves (a billing service): plain
 * classes under the names the app uses, with the members it calls.
 */
package ch.net.session;

/** Told when something happened. */
public interface Notifiable {
    void onNotify();
}
