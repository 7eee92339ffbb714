/*
 * Every method goes through ApplicationHolder.instance, so none of them works before the
 * application is constructed.
 */
package com.albedor.android.girders.core.io.storage;

import com.albedor.android.girders.core.base.app.ApplicationHolder;
import com.albedor.android.girders.core.io.storage.secure.StorageException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** Files of the application: private files by name, and assets by path. */
public final class FileUtils {

    private FileUtils() {
    }

    /** The application's private file of that name. */
    public static File getFile(String name) {
        // Returns a File in the app's private files directory; the file itself may not exist.
        return ApplicationHolder.instance.getFileStreamPath(name);
    }

    public static boolean exists(String name) throws StorageException {
        return getFile(name).exists();
    }

    /** Deletes the private file; a file that isn't there counts as deleted. */
    public static void delete(String name) throws StorageException {
        File file = getFile(name);
        // Only an existing file that cannot be removed throws.
        if (file.exists() && !file.delete()) {
            throw new StorageException("Cannot delete " + name);
        }
    }

    /** Opens an asset; a missing asset throws FileNotFoundException. */
    public static InputStream openAsset(String path) throws IOException {
        // The caller must close the returned stream.
        return ApplicationHolder.instance.getAssets().open(path);
    }
}
