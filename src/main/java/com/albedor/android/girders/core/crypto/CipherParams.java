/*
 * An immutable value holding what Encryptor reads. Encryptor joins cipher, block mode and padding
 * into one transformation string, cuts or zero-pads the key to keySize/8 bytes (32 bytes for the
 * default), takes saltLength bytes of random salt, and passes tagLength to the GCM spec.
 */
package com.albedor.android.girders.core.crypto;

/** What an {@link Encryptor} uses: cipher, mode, padding, key size, salt and tag lengths. */
public final class CipherParams {

    private static final CipherParams DEFAULT = new CipherParams("AES", "GCM", "NoPadding", 256, 16, 128);

    public final String cipher;
    public final String blockMode;
    public final String padding;
    /** In bits. */
    public final int keySize;
    /** In bytes. */
    public final int saltLength;
    /** In bits. */
    public final int tagLength;

    public CipherParams(String cipher, String blockMode, String padding, int keySize, int saltLength,
            int tagLength) {
        this.cipher = cipher;
        this.blockMode = blockMode;
        this.padding = padding;
        this.keySize = keySize;
        this.saltLength = saltLength;
        this.tagLength = tagLength;
    }

    /** AES in GCM with a 256-bit key, 16-byte salts and 128-bit tags. */
    public static CipherParams getDefault() {
        return DEFAULT;
    }
}
