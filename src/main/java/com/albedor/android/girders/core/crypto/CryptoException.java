/*
 * A checked wrapper; Encryptor and SecureStorage put the real failure in its cause.
 */
package com.albedor.android.girders.core.crypto;

/** Encryption, decryption or hashing failed. */
public class CryptoException extends Exception {

    public CryptoException(Throwable cause) {
        super(cause);
    }
}
