/*
 * Stand-in for the payment provider's SDK, which no registry serves (a billing service): plain
 * classes under the names the app uses, with the members it calls.
 */
package ch.b.a.ui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A list of listeners. */
class Listeners {
    final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    static Iterable<Listener> listenersOf(Listeners owner) {
        return owner.listeners;
    }
}
