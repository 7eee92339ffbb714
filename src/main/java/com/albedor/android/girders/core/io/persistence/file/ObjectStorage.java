/*
 * Each load reads and deserializes the whole file, and each store serializes a copy of the whole
 * map and overwrites the file. Both methods are synchronized on the instance only, so two
 * ObjectStorage objects for the same file name do not wait for each other.
 */
package com.albedor.android.girders.core.io.persistence.file;

import com.google.common.io.Files;
import com.albedor.android.girders.core.data.serialization.SerializationException;
import com.albedor.android.girders.core.io.storage.FileUtils;
import com.albedor.android.girders.core.io.storage.secure.StorageException;
import com.albedor.android.girders.core.util.serialization.Serializer;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** A key-value map kept, not encrypted, in a private file of the application. */
public final class ObjectStorage {

    private final String fileName;
    private final Serializer serializer;

    public ObjectStorage(String fileName, Serializer serializer) {
        this.fileName = fileName;
        this.serializer = serializer;
    }

    /** What is stored: empty when nothing is. */
    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> load() throws StorageException {
        File file = FileUtils.getFile(fileName);
        if (!file.exists()) {
            // A missing file counts as an empty map, not an error.
            return new HashMap<String, Object>();
        }
        try {
            // The result is copied into a new HashMap that callers may change. A stored object
            // that is not a Map raises ClassCastException, which is caught below as a
            // RuntimeException.
            return new HashMap<String, Object>((Map<String, Object>) serializer.deserialize(
                    Files.toByteArray(file)));
        } catch (IOException | SerializationException | RuntimeException e) {
            throw new StorageException("Cannot read " + fileName, e);
        }
    }

    /** Replaces what is stored with the map. */
    public synchronized void store(Map<String, Object> values) throws StorageException {
        try {
            // Copying into a HashMap gives the serializer one known map type, whatever map the
            // caller passed.
            Files.write(serializer.serialize(new HashMap<String, Object>(values)),
                    FileUtils.getFile(fileName));
        } catch (IOException | SerializationException | RuntimeException e) {
            throw new StorageException("Cannot write " + fileName, e);
        }
    }
}
