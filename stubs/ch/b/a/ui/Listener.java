/*
 * Stand-in for the payment provider's SDK, which no registry serves (a billing service): plain
 * classes under the names the app uses, with the members it calls.
 */
package ch.b.a.ui;

/** Told of an event of a listener list. */
interface Listener {
    void onEvent(Listeners owner);
}
