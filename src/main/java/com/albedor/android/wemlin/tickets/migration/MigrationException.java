/*
 * Checked exception for a failed migration procedure, always with a message and cause.
 */
package com.albedor.android.wemlin.tickets.migration;

/** A migration procedure failed. */
public class MigrationException extends Exception {

    public MigrationException(String message, Throwable cause) {
        super(message, cause);
    }
}
