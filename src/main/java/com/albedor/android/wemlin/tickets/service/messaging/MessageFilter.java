/*
 * Selects which fetched messages to show. filterByAppVersion keeps messages aimed at the given app
 * version, or at no version in particular. filterNotShown keeps messages inside their active
 * window whose shown flag is unset in the preferences held by the shared MessageHistory.
 */
package com.albedor.android.wemlin.tickets.service.messaging;

import com.albedor.android.wemlin.tickets.service.messaging.models.MessageModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class MessageFilter {

    private MessageHistory history;

    public MessageFilter(MessageHistory history) {
        this.history = history;
    }

    public static List<MessageModel> filterByAppVersion(List<MessageModel> messages, String appVersion) {
        List<MessageModel> messagesResult = new ArrayList<>();

        for (MessageModel message : messages) {

            List<String> forAppVersions = message.getAppVersions();
            // A null or empty version list means the message targets every version. Otherwise
            // appVersion must equal one entry exactly, so "2.1" does not match "2.1.0".
            if (forAppVersions != null && forAppVersions.size() > 0) {
                if (message.getAppVersions().contains(appVersion))
                    messagesResult.add(message);
            } else {
                messagesResult.add(message);
            }

        }

        return messagesResult;
    }


    private static List<MessageModel> filterActive(List<MessageModel> messages, Date now) {
        List<MessageModel> messagesResult = new ArrayList<>();

        for (MessageModel message : messages) {
            // Both bounds are exclusive, so a message whose activeFrom equals now is left out.
            if (now.after(message.getActiveFrom()) && now.before(message.getActiveTo())) {
                messagesResult.add(message);
            }
        }

        return messagesResult;
    }

    public final List<MessageModel> filterNotShown(List<MessageModel> messages, Date now) {
        List<MessageModel> messagesResult = new ArrayList<>();
        List<MessageModel> filteredMessages = filterActive(messages, now);

        // keep only active messages that have not been shown yet
        for (MessageModel message : filteredMessages) {
            // The key must match the one MessageHistory.setShown writes, "msg_history_" plus the
            // id. A missing key reads as false, so a message that was never recorded counts as not
            // shown.
            boolean msgShown = history.preferences.getBoolean("msg_history_" + message.getId(), false);
            if (!msgShown) {
                messagesResult.add(message);
            }
        }

        return messagesResult;
    }
}
