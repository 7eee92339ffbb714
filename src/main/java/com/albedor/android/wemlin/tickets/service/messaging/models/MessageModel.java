/*
 * Holds one message: its id, title and body in three languages, buttons, target app versions and
 * active period. Every field is private with a getter only, so a new instance keeps null fields
 * unless they are filled by reflection.
 */
package com.albedor.android.wemlin.tickets.service.messaging.models;

import java.util.Date;
import java.util.List;

/** A message of the messages document, shown between activeFrom and activeTo. */
public class MessageModel {

    private String id;
    private TrilingualText title;
    private TrilingualText message;
    private List<MessageButton> buttons;
    /** The app versions the message is for; none means all. */
    private List<String> appVersions;
    /**
     * Nothing here checks that activeFrom comes before activeTo.
     */
    private Date activeFrom;
    private Date activeTo;

    public MessageModel() {
    }

    public String getId() {
        return id;
    }

    public TrilingualText getTitle() {
        return title;
    }

    public TrilingualText getMessage() {
        return message;
    }

    public List<MessageButton> getButtons() {
        return buttons;
    }

    public List<String> getAppVersions() {
        return appVersions;
    }

    public Date getActiveFrom() {
        return activeFrom;
    }

    public Date getActiveTo() {
        return activeTo;
    }
}
