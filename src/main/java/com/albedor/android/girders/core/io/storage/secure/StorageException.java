/*
 * Checked exception for storage reads, writes or deletes that failed, with a message and,
 * optionally, the underlying cause.
 */
package com.albedor.android.girders.core.io.storage.secure;

/** A stored value or file could not be read, written or deleted. */
public class StorageException extends Exception {

    public StorageException(String message) {
        super(message);
    }

    public StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
