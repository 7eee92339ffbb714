/*
 * Checked exception, with a message only, for old data that could not be converted.
 */
package com.albedor.android.wemlin.tickets.migration.convert;

/** Old data could not be converted into the current model. */
public class ConversionException extends Exception {

    public ConversionException(String message) {
        super(message);
    }
}
