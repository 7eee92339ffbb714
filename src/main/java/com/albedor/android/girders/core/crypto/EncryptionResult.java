/*
 * Pairs the ciphertext of encryptWithSalt with its salt and IV, which SecureStorage saves apart
 * from the data.
 */
package com.albedor.android.girders.core.crypto;

/** Encrypted data with the salt and IV needed to decrypt it. */
public final class EncryptionResult {
    public final byte[] data;
    public final SaltAndIv saltAndIv;

    public EncryptionResult(byte[] data, SaltAndIv saltAndIv) {
        this.data = data;
        this.saltAndIv = saltAndIv;
    }
}
