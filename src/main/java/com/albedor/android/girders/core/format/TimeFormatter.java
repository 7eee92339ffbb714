/*
 * A new SimpleDateFormat is made for each call, so no instance is shared between threads;
 * Locale.ROOT keeps the digits and layout independent of the device locale.
 */
package com.albedor.android.girders.core.format;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Formats times for display. */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    /** Date and time, split by a comma: "16.12.2026,08:15:30". */
    public static String formatDateTime(Date date) {
        // Formats in the device's default time zone.
        return new SimpleDateFormat("dd.MM.yyyy,HH:mm:ss", Locale.ROOT).format(date);
    }
}
