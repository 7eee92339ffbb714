/*
 * Holds four per-thread SimpleDateFormat instances for day-first numeric patterns, each built
 * lazily on a thread's first get(), so threads never share one formatter.
 */
package com.albedor.android.wemlin.tickets.ui.util;

import java.text.SimpleDateFormat;

/**
 * Utility class with public constants for various date formats. These are
 * thread-local constants, because {@link java.text.SimpleDateFormat} is not
 * thread safe.
 */
public final class DateFormats {

    public static final ThreadLocal<SimpleDateFormat> dateTimeFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected final SimpleDateFormat initialValue() {
            // Built with the default locale and time zone in effect when a thread first calls
            // get(); HH gives a 24-hour clock.
            return new SimpleDateFormat("dd.MM.yyyy HH:mm");
        }
    };

    public static final ThreadLocal<SimpleDateFormat> shortDateTimeFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected final SimpleDateFormat initialValue() {
            // Same layout as dateTimeFormat but with a two-digit year.
            return new SimpleDateFormat("dd.MM.yy HH:mm");
        }
    };

    public static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected final SimpleDateFormat initialValue() {
            // Date only, with no time part.
            return new SimpleDateFormat("dd.MM.yyyy");
        }
    };

    public static final ThreadLocal<SimpleDateFormat> shortDateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected final SimpleDateFormat initialValue() {
            // Date only, with a two-digit year.
            return new SimpleDateFormat("dd.MM.yy");
        }
    };

}
