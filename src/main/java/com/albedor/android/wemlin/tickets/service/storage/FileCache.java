/*
 * Maps a cache key to a file named key plus ".background" inside cacheDir and reads that file
 * fully into memory; key "sky" reads cacheDir/sky.background.
 */
package com.albedor.android.wemlin.tickets.service.storage;

import com.albedor.android.girders.core.io.IoUtils;
import com.albedor.android.girders.core.util.serialization.Serializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class FileCache {

    // Members

    private File cacheDir;

    public Serializer serializer;

    // Constructor

    public FileCache(File cacheDir, Serializer serializer) {
        this.cacheDir = cacheDir;
        this.serializer = serializer;
    }

    public final byte[] readBytes(String key) throws IOException {
        File file = getFile(key);
        FileInputStream input = null;

        try {
            // A missing file throws FileNotFoundException here, which passes through unchanged;
            // only runtime errors are wrapped with the file path. input may still be null when
            // closeQuietly runs.
            input = new FileInputStream(file);
            return IoUtils.readFully(input);
        } catch (RuntimeException e) {
            throw new IOException("Error reading file " + file, e);

        } finally {
            IoUtils.closeQuietly(input);
        }
    }

    public final File getFile(String key) {
        String fileName = key + ".background";
        return new File(cacheDir, fileName);
    }

}
