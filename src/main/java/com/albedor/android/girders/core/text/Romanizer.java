/*
 * Decomposes text with NFD and deletes every combining mark, so "è" splits into "e" plus a grave
 * accent and leaves "e". Letters with no decomposition, such as ß and æ, are replaced afterwards.
 */
package com.albedor.android.girders.core.text;

import java.text.Normalizer;

/** Plain Latin forms of accented text, so that "Genève" and "Geneve" compare alike. */
public final class Romanizer {

    private Romanizer() {
    }

    public static String romanize(String text) {
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
        return decomposed.replaceAll("\\p{M}", "").replace("ß", "ss").replace("æ", "ae")
                .replace("Æ", "AE").replace("ø", "o").replace("Ø", "O").replace("œ", "oe")
                .replace("Œ", "OE");
    }
}
