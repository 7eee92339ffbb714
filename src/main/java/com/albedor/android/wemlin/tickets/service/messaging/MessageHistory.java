/*
 * Stores a shown flag per message in preferences under "msg_history_" plus the message id, the key
 * MessageFilter reads back.
 */
package com.albedor.android.wemlin.tickets.service.messaging;

import com.albedor.android.girders.core.storage.preferences.Preferences;

public final class MessageHistory {

    Preferences preferences;

    public MessageHistory(Preferences ps) {
        preferences = ps;
    }

    public final void setShown(String messageId, boolean shown) {
        preferences.putBoolean("msg_history_" + messageId, shown);
    }
}
