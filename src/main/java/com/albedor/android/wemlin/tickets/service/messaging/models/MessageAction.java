/*
 * Holds one message button's action and has no setters. type, data and dismiss get values only
 * through reflection; otherwise they stay null, null and false.
 */
package com.albedor.android.wemlin.tickets.service.messaging.models;

/** What a message button does: LINK opens data as a URL, REMIND and DISMISS close the dialog. */
public class MessageAction {

    private String type;
    private String data;
    private boolean dismiss;

    public MessageAction() {
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    /** Whether the message counts as shown, and is not shown again, after this button. */
    public boolean isDismiss() {
        return dismiss;
    }
}
