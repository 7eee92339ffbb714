/*
 * Relays a session notification to the listeners of one Listeners object, passing that object to
 * each listener. When DialogState.enabled is set, the loop returns after the first listener.
 */
package ch.b.a.ui;

import ch.net.session.Notifiable;

final class ListenerNotifier implements Notifiable {
    final Listeners owner;

    @Override
    public final void onNotify() {
        boolean enabled = DialogState.enabled;

        for (Listener listener : Listeners.listenersOf(owner)) {
            listener.onEvent(owner);
            if (enabled) {
                return;
            }
        }
    }

    ListenerNotifier(Listeners owner) {
        super();
        this.owner = owner;
    }
}
