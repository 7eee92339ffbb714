/*
 * Checked failure of a Serializer; StreamSerializer's methods declare it, and the two storages
 * wrap it in a StorageException.
 */
package com.albedor.android.girders.core.data.serialization;

/** An object could not be written or read. */
public class SerializationException extends Exception {

    /** The object that was being written, or null when reading. */
    public final Object object;

    public SerializationException(Throwable cause, Object object) {
        super(cause);
        this.object = object;
    }
}
