package com.albedor.android.girders.checksum;

import com.albedor.android.girders.core.crypto.Encryptor;

/** Holds the encryption config. */
public final class EncryptionConfig {
    final Encryptor encryption;
    final int keySize;
    final boolean useSalt;


    /** Constructs config with the specified encryptor. */
    public EncryptionConfig(Encryptor encryption) {
        this.encryption = encryption;
        keySize = 256;
        useSalt = true;
    }
}
