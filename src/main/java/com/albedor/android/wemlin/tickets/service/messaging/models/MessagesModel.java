/*
 * Bean holding the message list under the name notifications. The list stays null until a
 * constructor or the setter supplies one.
 */
package com.albedor.android.wemlin.tickets.service.messaging.models;

import java.util.List;

public class MessagesModel {

    private List<MessageModel> notifications;

    public MessagesModel() {
    }

    public MessagesModel(List<MessageModel> notifications) {
        this.notifications = notifications;
    }

    public List<MessageModel> getNotifications() {
        return notifications;
    }

    public void setNotifications(List<MessageModel> notifications) {
        this.notifications = notifications;
    }
}
