/*
 * Holds one text in three languages without setters; each getter returns its text as stored, null
 * included.
 */
package com.albedor.android.wemlin.tickets.service.messaging.models;

/** A text in English, German and French. */
public class TrilingualText {

    private String en;
    private String de;
    private String fr;

    /**
     * Leaves all three texts null.
     */
    public TrilingualText() {
    }

    public TrilingualText(String en, String de, String fr) {
        this.en = en;
        this.de = de;
        this.fr = fr;
    }

    public String getEn() {
        return en;
    }

    public String getDe() {
        return de;
    }

    public String getFr() {
        return fr;
    }
}
