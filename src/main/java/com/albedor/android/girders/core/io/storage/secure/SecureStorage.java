/*
 * Every read decrypts and deserializes the whole file, and every write rebuilds it: setValue loads
 * all values, changes one and calls saveAll. saveAll encrypts into a ".tmp" file, stores the new
 * salt and IV in the preferences, then renames the temp file over the real one. The file and the
 * preference entries named storageName plus ".salt" and ".iv" must therefore stay in step.
 * Subclasses can keep the salt elsewhere by overriding saveSalt and loadSalt together.
 */
package com.albedor.android.girders.core.io.storage.secure;

import android.util.Base64;

import com.google.common.io.Files;
import com.albedor.android.girders.core.crypto.CryptoException;
import com.albedor.android.girders.core.crypto.EncryptionResult;
import com.albedor.android.girders.core.crypto.Encryptor;
import com.albedor.android.girders.core.crypto.SaltAndIv;
import com.albedor.android.girders.core.data.serialization.SerializationException;
import com.albedor.android.girders.core.io.storage.FileUtils;
import com.albedor.android.girders.core.storage.preferences.Preferences;
import com.albedor.android.girders.core.util.serialization.Serializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A key-value map kept encrypted in a private file of the application. Each save encrypts with
 * a new salt and IV, which are handed to {@link #saveSalt}; reading asks {@link #loadSalt} for
 * them. Any failure to read, decrypt or deserialize is a {@link StorageException}.
 */
public class SecureStorage {

    protected final String storageName;
    private final Serializer serializer;
    private final Encryptor encryptor;
    /**
     * The raw key; each save hashes it with a fresh salt, so the same key and data give different
     * ciphertexts.
     */
    private final byte[] key;

    public SecureStorage(String storageName, Serializer serializer, Encryptor encryptor, byte[] key) {
        this.storageName = storageName;
        this.serializer = serializer;
        this.encryptor = encryptor;
        this.key = key;
    }

    /** A copy of everything stored: empty when nothing is. */
    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> getAll() throws StorageException {
        File file = FileUtils.getFile(storageName);
        // No file means an empty map, even when salt entries are still in the preferences.
        if (!file.exists()) {
            return new HashMap<String, Object>();
        }
        try {
            byte[] data = Files.toByteArray(file);
            // The salt and IV must be the ones saved with this exact file content; otherwise the
            // GCM tag check fails with a CryptoException.
            byte[] plain = encryptor.decryptWithSalt(data, loadSalt(), key);
            return new HashMap<String, Object>((Map<String, Object>) serializer.deserialize(plain));
        } catch (IOException | CryptoException | SerializationException | RuntimeException e) {
            throw new StorageException("Cannot read " + storageName, e);
        }
    }

    /** The value stored under the key, or null. */
    public Object getValue(String key) throws StorageException {
        // Not synchronized itself, but getAll is; each call decrypts the whole file to read one
        // key.
        return getAll().get(key);
    }

    /** Stores the value under the key; null removes the key. */
    public synchronized void setValue(String key, Object value) throws StorageException {
        // The read, change and write all happen under the instance lock, so two setValue calls on
        // one instance cannot lose each other's change.
        Map<String, Object> all = getAll();
        if (value == null) {
            all.remove(key);
        } else {
            all.put(key, value);
        }
        saveAll(all);
    }

    /** Replaces everything stored with the map. */
    public synchronized void saveAll(Map<String, Object> values) throws StorageException {
        File file = FileUtils.getFile(storageName);
        // Writing to a separate file first leaves the old file whole if encrypting or writing
        // fails.
        File temp = new File(file.getPath() + ".tmp");
        try {
            EncryptionResult result = encryptor.encryptWithSalt(
                    serializer.serialize(new HashMap<String, Object>(values)), key);
            FileOutputStream out = new FileOutputStream(temp);
            try {
                out.write(result.data);
            } finally {
                out.close();
            }
            // Saved before the rename, so once the rename succeeds the preferences already hold
            // the salt and IV for the new file.
            saveSalt(result.saltAndIv);
            // File.renameTo returns false instead of throwing; that result is turned into an
            // IOException so that the temp file is removed below.
            if (!temp.renameTo(file)) {
                throw new IOException("Cannot replace " + file);
            }
        } catch (IOException | CryptoException | SerializationException | RuntimeException e) {
            // The temp file is removed on any failure, and the result of delete is ignored.
            temp.delete();
            throw new StorageException("Cannot write " + storageName, e);
        }
    }

    /** Keeps the salt and IV of the last save, in the preferences beside the file's name. */
    protected void saveSalt(SaltAndIv saltAndIv) throws CryptoException {
        Preferences preferences = new Preferences();
        // NO_WRAP keeps each value as a single Base64 string without line breaks.
        preferences.putString(storageName + ".salt", Base64.encodeToString(saltAndIv.salt, Base64.NO_WRAP));
        preferences.putString(storageName + ".iv", Base64.encodeToString(saltAndIv.iv, Base64.NO_WRAP));
    }

    /** The salt and IV of the last save. */
    protected SaltAndIv loadSalt() throws CryptoException {
        Preferences preferences = new Preferences();
        String salt = preferences.getString(storageName + ".salt", null);
        String iv = preferences.getString(storageName + ".iv", null);
        // Missing entries mean the file cannot be decrypted; getAll turns this into a
        // StorageException.
        if (salt == null || iv == null) {
            throw new CryptoException(new IllegalStateException("No salt for " + storageName));
        }
        return new SaltAndIv(Base64.decode(salt, Base64.NO_WRAP), Base64.decode(iv, Base64.NO_WRAP));
    }
}
