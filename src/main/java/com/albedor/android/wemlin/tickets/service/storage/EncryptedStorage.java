/*
 * Wraps SecureStorage with a key hashed from an app secret plus the device identifier, and keeps
 * the salt and IV in Preferences, each transformed with a fixed byte array and Base64-encoded.
 * saveSalt and loadSalt mirror each other, so their keys, arrays and encoding must change
 * together. Reads that fail with StorageException delete the storage file before rethrowing, so
 * the caller still sees the error and the unreadable file is removed.
 */
package com.albedor.android.wemlin.tickets.service.storage;

import android.util.Base64;

import com.albedor.android.girders.core.DeviceIdentifier;
import com.albedor.android.girders.core.crypto.Crypto;
import com.albedor.android.girders.core.crypto.CipherParams;
import com.albedor.android.girders.core.crypto.CryptoException;
import com.albedor.android.girders.core.crypto.Encryptor;
import com.albedor.android.girders.core.crypto.SaltAndIv;
import com.albedor.android.girders.core.io.storage.secure.StorageException;
import com.albedor.android.girders.core.io.storage.FileUtils;
import com.albedor.android.girders.core.storage.preferences.Preferences;
import com.albedor.android.girders.core.io.storage.secure.SecureStorage;
import com.albedor.android.girders.core.util.serialization.Serializer;
import com.albedor.android.wemlin.tickets.service.Logger;

import java.util.Map;

public final class EncryptedStorage extends SecureStorage {

    /**
     * The storage of the instances built without their own storageName.
     */
    private static final String STORAGE_NAME = "ZkZ86Exd";
    /**
     * Preference key for the encoded salt; IV_KEY below holds the encoded IV.
     */
    private static final String SALT_KEY = "qUtrahu8eTHek";
    private static final String IV_KEY = "sUCracHav7cre";
    private Logger log;

    public EncryptedStorage(String appSecret, Serializer serializer, Logger log) {
        super(STORAGE_NAME, serializer, new Encryptor(CipherParams.getDefault()),
                deriveKey(appSecret));
        this.log = log;
    }

    /**
     * Same as the other constructor but stores under a caller-chosen name instead of STORAGE_NAME.
     */
    public EncryptedStorage(String appSecret, String storageName, Serializer serializer, Logger log) {
        super(storageName, serializer, new Encryptor(CipherParams.getDefault()),
                deriveKey(appSecret));
        this.log = log;
    }

    @Override
    public final Map<String, Object> getAll() throws StorageException {
        try {
            // On failure the file is deleted first and the original exception is rethrown;
            // getValue follows the same pattern.
            return super.getAll();
        } catch (StorageException e) {
            deleteStorage();
            throw e;
        }
    }

    @Override
    public final Object getValue(String key) throws StorageException {
        try {
            return super.getValue(key);
        } catch (StorageException e) {
            deleteStorage();
            throw e;
        }
    }

    @Override
    protected final void saveSalt(SaltAndIv pSaltAndIv) throws CryptoException {
        byte[] salt = pSaltAndIv.salt;
        byte[] iv = pSaltAndIv.iv;

        byte[] encryptedSalt = Encryptor.transform(salt, defaultSalt());
        byte[] encryptedIv = Encryptor.transform(iv, defaultIv());

        // NO_WRAP keeps each stored value on one line with no trailing newline.
        String base64EncodedSalt = Base64.encodeToString(encryptedSalt, Base64.NO_WRAP);
        String base64EncodedIv = Base64.encodeToString(encryptedIv, Base64.NO_WRAP);

        Preferences sharedPreferences = new Preferences();
        sharedPreferences.putString(SALT_KEY, base64EncodedSalt);
        sharedPreferences.putString(IV_KEY, base64EncodedIv);
    }

    @Override
    protected final SaltAndIv loadSalt() throws CryptoException {
        Preferences sharedPreferences = new Preferences();

        String base64EncodedSalt = sharedPreferences.getString(SALT_KEY, null);
        String base64EncodedIv = sharedPreferences.getString(IV_KEY, null);

        // With nothing saved, both strings are null and go straight into Base64.decode.
        byte[] encryptedSalt = Base64.decode(base64EncodedSalt, Base64.NO_WRAP);
        byte[] encryptedIv = Base64.decode(base64EncodedIv, Base64.NO_WRAP);

        byte[] salt = Encryptor.transform(encryptedSalt, defaultSalt());
        byte[] iv = Encryptor.transform(encryptedIv, defaultIv());

        return new SaltAndIv(salt, iv);
    }

    private static byte[] deriveKey(String appSecret) {
        // The key depends on both inputs: the same secret on another device, or another secret on
        // this one, yields a different key. A null appSecret is concatenated as the text "null",
        // and getBytes uses the platform default charset.
        String uniqueDeviceId = DeviceIdentifier.getDeviceId();
        byte[] appIdBytes = (appSecret + uniqueDeviceId).getBytes();
        return Crypto.hash(appIdBytes);
    }

    private static byte[] defaultSalt() {
        // Returns a new array on each call, 16 bytes here and 64 for the IV array.
        return new byte[16];
    }

    private static byte[] defaultIv() {
        return new byte[64];
    }

    private void deleteStorage() {
        try {
            // A failed delete is only logged, so the caller's original StorageException is the one
            // that propagates.
            FileUtils.delete(storageName);
        } catch (StorageException e) {
            log.error("EncryptedStorage", "Storage file could not be deleted", e);
        }
    }

}
