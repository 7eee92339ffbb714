/*
 * Chooses one language from a three-language text. pickText returns the text for an exact language
 * code. pickTextWithFallback tries the user language, then the default language, then en, de and
 * fr in that order.
 */
package com.albedor.android.wemlin.tickets.service.messaging;

import com.albedor.android.wemlin.tickets.service.messaging.models.TrilingualText;

public final class TextLocalizer {

    public static String pickText(String language, TrilingualText trilingualText) {

        String en = trilingualText.getEn();
        String de = trilingualText.getDe();
        String fr = trilingualText.getFr();

        String result = null;
        // At most one of these three checks can match, since language is compared exactly with
        // "de", "fr" or "en". An unknown code, or a null entry for the matched language, gives
        // null.
        if ("de".equals(language) && de != null) result = de;
        if ("fr".equals(language) && fr != null) result = fr;
        if ("en".equals(language) && en != null) result = en;

        return result;
    }

    public static String pickTextWithFallback(String defLang, String userlang, TrilingualText trilingualText) {
        String text = pickText(userlang, trilingualText);
        if (text == null) {
            text = pickText(defLang, trilingualText);
            if (text == null) {
                text = trilingualText.getEn();
                if (text == null) {
                    text = trilingualText.getDe();
                    if (text == null) {
                        text = trilingualText.getFr();
                    }
                }
            }
        }

        return text;
    }

}
