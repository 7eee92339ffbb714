/*
 * A static SHA-256 helper; Encryptor hashes salt plus key with it to get its cipher keys.
 */
package com.albedor.android.girders.core.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Hashing. */
public final class Crypto {

    private Crypto() {
    }

    /** SHA-256 of the data: 32 bytes, long enough for a 256-bit key. */
    public static byte[] hash(byte[] data) {
        try {
            // Every Java platform must provide SHA-256, so the exception below is not expected in
            // practice.
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
