/*
 * Two formats share run(). The salted pair derives a key on each call by hashing a fresh salt with
 * the caller's key, and returns the salt and IV beside the ciphertext. encrypt and decrypt use the
 * caller's key directly and keep the IV as the first 12 bytes of their output. run always builds a
 * GCMParameterSpec, so the params must name a mode that accepts one. transform is a separate
 * static XOR helper that the cipher paths never use.
 */
package com.albedor.android.girders.core.crypto;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts with the {@link CipherParams}. With a salt, the cipher key is the hash of salt and
 * key; without one, the IV is put in front of the encrypted data.
 */
public final class Encryptor {

    private static final int IV_LENGTH = 12;

    private final CipherParams params;

    public Encryptor(CipherParams params) {
        this.params = params;
    }

    public EncryptionResult encryptWithSalt(byte[] data, byte[] key) throws CryptoException {
        // A new random salt and a new 12-byte IV on each call, so encrypting the same data twice
        // gives different output.
        SaltAndIv saltAndIv = new SaltAndIv(randomBytes(params.saltLength), randomBytes(IV_LENGTH));
        return new EncryptionResult(run(Cipher.ENCRYPT_MODE, data, saltedKey(key, saltAndIv.salt),
                saltAndIv.iv), saltAndIv);
    }

    public byte[] decryptWithSalt(byte[] data, SaltAndIv saltAndIv, byte[] key) throws CryptoException {
        if (saltAndIv.salt == null || saltAndIv.iv == null) {
            throw new CryptoException(new IllegalArgumentException("No salt or IV"));
        }
        return run(Cipher.DECRYPT_MODE, data, saltedKey(key, saltAndIv.salt), saltAndIv.iv);
    }

    public byte[] encrypt(byte[] data, byte[] key) throws CryptoException {
        byte[] iv = randomBytes(IV_LENGTH);
        byte[] encrypted = run(Cipher.ENCRYPT_MODE, data, key, iv);
        // The output is the IV followed by the ciphertext, which includes the GCM tag. For
        // example, 5 bytes of data with 128-bit tags give 12 + 5 + 16 = 33 bytes.
        byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        return result;
    }

    public byte[] decrypt(byte[] data, byte[] key) throws CryptoException {
        // Rejects input shorter than the IV; input of exactly 12 bytes passes this check but fails
        // in run, because no tag follows the IV.
        if (data.length < IV_LENGTH) {
            throw new CryptoException(new IllegalArgumentException("Data too short"));
        }
        return run(Cipher.DECRYPT_MODE, Arrays.copyOfRange(data, IV_LENGTH, data.length), key,
                Arrays.copyOf(data, IV_LENGTH));
    }

    /**
     * XORs the data with the key, repeated as needed: applied twice with the same key it gives
     * the data back. An empty key leaves the data as it is.
     */
    public static byte[] transform(byte[] data, byte[] key) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // For example, data {1,2,3} with key {1} gives {0,3,2}.
            result[i] = (byte) (data[i] ^ (key.length == 0 ? 0 : key[i % key.length]));
        }
        return result;
    }

    private byte[] saltedKey(byte[] key, byte[] salt) {
        // Salt first, then key; the 32-byte hash becomes the cipher key, so raw keys of any length
        // give a full-size key.
        byte[] salted = Arrays.copyOf(salt, salt.length + key.length);
        System.arraycopy(key, 0, salted, salt.length, key.length);
        return Crypto.hash(salted);
    }

    private byte[] run(int mode, byte[] data, byte[] key, byte[] iv) throws CryptoException {
        try {
            // A new Cipher is built on each call, so an Encryptor keeps no cipher state between
            // calls.
            Cipher cipher = Cipher.getInstance(params.cipher + "/" + params.blockMode + "/" + params.padding);
            // Longer keys are cut and shorter ones zero-padded to keySize/8 bytes.
            SecretKeySpec keySpec = new SecretKeySpec(Arrays.copyOf(key, params.keySize / 8), params.cipher);
            cipher.init(mode, keySpec, new GCMParameterSpec(params.tagLength, iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new CryptoException(e);
        }
    }

    private static byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        Initializer.random().nextBytes(bytes);
        return bytes;
    }
}
