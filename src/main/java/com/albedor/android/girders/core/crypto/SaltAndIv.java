/*
 * A pair of byte arrays; decryptWithSalt rejects the pair when either array is null.
 */
package com.albedor.android.girders.core.crypto;

/** The salt and initialisation vector that one encryption used. */
public final class SaltAndIv {
    public final byte[] salt;
    public final byte[] iv;

    public SaltAndIv(byte[] salt, byte[] iv) {
        this.salt = salt;
        this.iv = iv;
    }
}
