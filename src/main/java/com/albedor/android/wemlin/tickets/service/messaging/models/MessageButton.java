/*
 * Plain bean pairing a button's three-language title with its action. The no-argument constructor
 * and setters let a parser fill it field by field.
 */
package com.albedor.android.wemlin.tickets.service.messaging.models;

public class MessageButton {

    private TrilingualText title;
    private MessageAction action;

    public MessageButton() {
    }

    public MessageButton(TrilingualText title, MessageAction action) {
        this.title = title;
        this.action = action;
    }

    public TrilingualText getTitle() {
        return title;
    }

    public void setTitle(TrilingualText title) {
        this.title = title;
    }

    public MessageAction getAction() {
        return action;
    }

    public void setAction(MessageAction action) {
        this.action = action;
    }
}
