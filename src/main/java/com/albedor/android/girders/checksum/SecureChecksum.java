/*
 * Detects changes to the installed APK by comparing a SHA-1 digest of its file with a copy kept
 * encrypted in the application preferences. verifyChecksum computes the current digest and
 * decrypts the stored one with a key derived from the password. It then either compares the two
 * or, when the app version differs or nothing readable is stored, encrypts and saves the current
 * digest for the next run. The stored checksum, its salt and its IV pass through the preferences
 * as comma-separated signed byte values, built by toCsv and parsed back by fromCsv.
 */
package com.albedor.android.girders.checksum;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import com.google.common.base.Preconditions;
import com.albedor.android.girders.core.GirdersApplication;
import com.albedor.android.girders.core.crypto.CipherParams;
import com.albedor.android.girders.core.crypto.Crypto;
import com.albedor.android.girders.core.crypto.CryptoException;
import com.albedor.android.girders.core.crypto.EncryptionResult;
import com.albedor.android.girders.core.crypto.Encryptor;
import com.albedor.android.girders.core.crypto.SaltAndIv;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Calculates checksum of the APK and perform verification
 * against the stored one. Optionally calculates initial value,
 * if it is absent - for example after update.
 */
public final class SecureChecksum {

    private static final String TAG = "SecC";

    /**
     * Preference keys for the version name the stored checksum belongs to, the encrypted checksum,
     * and its salt and IV; the last two are written only when config.useSalt is set.
     */
    private static final String VERSION_CODE = "girders.list_item_data_code";
    private static final String CHECKSUM_NAME = "girders.list_item_data";
    private static final String CHECKSUM_SALT_NAME = "girders.list_item_data.s";
    private static final String CHECKSUM_IV_NAME = "girders.list_item_data.i";

    public String status;

    private EncryptionConfig config;
    /**
     * Derived once in the constructor and used unchanged for every encrypt and decrypt call, so
     * storeChecksum and loadStoredChecksum share a key only across instances built with the same
     * password.
     */
    private byte[] passwordKey;

    /**
     * EncryptionConfig always sets keySize to 256, so the key is the first 32 bytes of the Base64
     * text.
     */
    private SecureChecksum(String password, EncryptionConfig config) {
        Preconditions.checkNotNull(password);
        Preconditions.checkNotNull(config);
        this.config = config;

        // The key is the Base64 form of the password hash, cut to the configured key size in bytes
        passwordKey = Arrays.copyOf(
                        Base64.encode(Crypto.hash(password.getBytes(utf8)), Base64.NO_WRAP),
                        config.keySize / 8);
    }

    /**
     * Create with the default cipher parameters and a 256 bit key.
     */
    public SecureChecksum(String password) {
        // Copies every CipherParams.getDefault() field into the new parameters except the fourth
        // argument, which is fixed at 256.
        this(password, new EncryptionConfig(
                new Encryptor(new CipherParams(
                        CipherParams.getDefault().cipher,
                        CipherParams.getDefault().blockMode,
                        CipherParams.getDefault().padding,
                        256,
                        CipherParams.getDefault().saltLength,
                        CipherParams.getDefault().tagLength))));
    }

    // --- APK checksum related methods ---

    /**
     * Caution: this might be an expensive operation.
     * It needs to read the full current APK and calculates the hash over the entire content.
     */
    private static byte[] computeApkSha1() throws NoSuchAlgorithmException, IOException {
        // The digest covers the raw bytes of the installed APK file, whose path is found by
        // matching this app's package name among the installed applications.
        MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
        Context context = GirdersApplication.getInstance();
        String apk = "";

        for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
            if (app.packageName.equals(context.getPackageName())) {
                apk = app.sourceDir;
                break;
            }
        }

        InputStream is = new FileInputStream(apk);
        try {
            // Reads in 8 KB chunks until read returns -1; a zero-length read adds nothing to the
            // digest.
            byte[] buffer = new byte[8192];
            int length;
            while ((length = is.read(buffer)) >= 0) {
                messageDigest.update(buffer, 0, length);
            }
        } finally {
            // Closed in finally so a read error does not leave the file open.
            is.close();
        }

        return messageDigest.digest();
    }

    /** Verifies APK checksum, creates new checksum if previous one was not found. */
    public final String verifyChecksum() {
        // Returns OK when the version is unchanged and the decrypted stored digest matches, NOK
        // when it differs, and NA whenever a new digest is stored or anything throws. Example: the
        // first launch of a version stores its digest and gives NA, and the next launch of the
        // same unmodified APK gives OK.
        String result;
        try {
            // A null version name makes version.equals throw, which the catch below turns into NA.
            String version = GirdersApplication.getInstance().getVersionName();
            String savedVersion = GirdersApplication.getInstance().preferences.getString(VERSION_CODE, ((String) (null)));
            // The APK is hashed on every call, even when the result is only stored.
            byte[] checksum = computeApkSha1();
            // Null when nothing is stored or decryption failed; with a matching version this leads
            // to storing a new digest.
            byte[] storedChecksum = loadStoredChecksum();

            if (version.equals(savedVersion)) {
                if (storedChecksum != null) {
                    // Verify stored checksum
                    new StringBuilder("SHA1   checksum: ").append(Arrays.toString(checksum));
                    new StringBuilder("Stored checksum: ").append(Arrays.toString(storedChecksum));

                    // Compares length and content, so a stored value of a different length counts
                    // as a mismatch.
                    if(Arrays.equals(checksum, storedChecksum)) {
                        result = "OK";
                    }
                    else {
                        result = "NOK";
                    }
                } else {
                    // no saved value - store new
                    storeChecksum(checksum, version);
                    result = "NA";
                }
            } else {
                // version changed - store new
                storeChecksum(checksum, version);
                // After an update the old digest is overwritten, so the first run of a new version
                // cannot report NOK.
                result = "NA";
            }
        } catch (Exception e) {
            // Covers IO, digest and runtime failures alike, including a malformed stored value.
            result = "NA";
            Log.e(TAG, "Problem calculating list data", e);
        }

        return result;
    }

    /**
     * Encryption runs before any preference is written, so a CryptoException leaves the earlier
     * stored values untouched.
     */
    private void storeChecksum(byte[] checksum, String version) {
        try {
            byte[] resultData;
            String ivKey = null, saltKey = null;

            if (config.useSalt) {
                // The encryptor returns the salt and IV it used alongside the encrypted data.
                EncryptionResult result = config.encryption.encryptWithSalt(checksum, passwordKey);
                resultData = result.data;
                saltKey = toCsv(result.saltAndIv.salt);
                ivKey = toCsv(result.saltAndIv.iv);
            }
            else {
                resultData = config.encryption.encrypt(checksum, passwordKey);
            }

            String data = toCsv(resultData);
            new StringBuilder("Storing: ").append(Arrays.toString(resultData));

            GirdersApplication.getInstance().preferences.putString(CHECKSUM_NAME, data);
            // The version is recorded together with the digest, so verifyChecksum compares against
            // it from the next call on.
            GirdersApplication.getInstance().preferences.putString(VERSION_CODE, version);

            // Salt and IV are needed to decrypt the stored checksum later
            if (config.useSalt) {
                GirdersApplication.getInstance().preferences.putString(CHECKSUM_IV_NAME, ivKey);
                GirdersApplication.getInstance().preferences.putString(CHECKSUM_SALT_NAME, saltKey);
            }
        } catch (CryptoException e) {
            Log.w(TAG, "Cannot store list_data", e);
        }
    }

    // Reads checksum from the previously stored secret
    private byte[] loadStoredChecksum() {
        // Returns null when no checksum is stored or decryption throws a CryptoException.
        byte[] plainData = null;
        String saltedData;
        String saltedText = GirdersApplication.getInstance().preferences.getString(CHECKSUM_NAME, (String) null);

        if (saltedText != null) {
            try {
                if (config.useSalt) {
                    // A missing salt or IV preference parses to null here. A malformed value
                    // throws NumberFormatException, which this method does not catch, so it
                    // reaches the handler in verifyChecksum.
                    byte[] salt = fromCsv(GirdersApplication.getInstance().preferences.getString(CHECKSUM_SALT_NAME, ((String) (null))));
                    byte[] iv = fromCsv(GirdersApplication.getInstance().preferences.getString(CHECKSUM_IV_NAME, ((String) (null))));
                    byte[] salted = fromCsv(saltedText);
                    SaltAndIv ivSalt = new SaltAndIv(salt, iv);
                    // Decryption needs the same passwordKey and config that storeChecksum used.
                    plainData = config.encryption.decryptWithSalt(salted, ivSalt, passwordKey);
                }
                else {
                    saltedData = saltedText;
                    byte[] salted = fromCsv(saltedData);
                    plainData = config.encryption.decrypt(salted, passwordKey);
                }
            } catch (CryptoException e) {
                Log.w(TAG, "Cannot read list data", e);
            }
        }
        return plainData;
    }

    /**
     * Static, so it is initialized before the constructor uses it to encode the password.
     */
    private static final Charset utf8 = Charset.forName("UTF-8");


    private static byte[] encodedTable =
    { 71, 20, 107, -71, 12, -115, -96, -45, -11, 59, 41, 40, -77, 64, -40, 76, -69, -12, -34, 31,
      41, 1, 77, 57, 16, 30, -7, -118, -101, -108, 0, 31, -87, 122, 79, -97, 84, -8, -51, 35, -116,
      93, -87, 45, -76, 30, -2, -48, 10, 84, 2, 99, -99, -48, -57, 54, -113, 10, 111, -94, 101,
      -82, 61, -64, -119, 6, -98, 78, 6, -96, -118, 14, 36, 8, 100, -33, -78, -8, 62, -25, 114, 55,
      14, 64, 89, 41, 58, -13, 47, 82, 13, -103, -57, -18, 79, -56, 91, -100, 101, -14, 30, 23,
      -72, -86, 71, 50, 23, 54, 33, -117, 25, -62, -41, 17, 23, -67, 115, 5, 123, -20, -3, -27,
      -45, 16, -82, -72, -112, 64 };

    private static byte[] encodedEntry = { 38, 122, 15, -53, 99, -28, -60, -3, -106, 84, 71, 92,
    -42, 46, -84, 98, -53, -103, -16, 79, 72, 98, 38, 88, 119, 123, -76, -21, -11, -11, 103, 122,
    -37 };

    private static byte[] encodedEntryVariant = { 38, 122, 15, -53, 99, -28, -60, -3, -106, 84, 71, 92, -42,
    46, -84, 98, -53, -103, -16, 79, 72, 98, 38, 88, 119, 123, -80, -28, -3, -5 };

    private static byte[] encodedPairFirst = { 0, 81, 63, -26, 95, -60, -25, -99, -76, 111, 124, 122,
    -10, 19 };

    private static byte[] encodedPairSecond = { 32, 113, 31, -23, 109, -18, -53, -78, -110, 94, 96, 70,
    -43, 47 };

    private static byte[] encodedSmall = { 52, 125, 12, -41, 109, -7, -43, -95, -112, 72 };

    private static byte[] encodedSmallVariant = { 51, 123, 41, -64, 120, -24, -31, -95, -121, 90, 80 };

    private static byte[] encodedEntryShort = { 38, 122, 15, -53, 99, -28, -60, -3, -106, 84, 71, 92, -42,
    46, -84, 98, -53, -103, -16, 76, 64, 102, 35, 88, 100, 107, -117, -17 };

    // Stable CSV conversion
    private static String toCsv(byte[] data) {
        // Writes each byte as a signed decimal number, separated by commas without spaces; for
        // example {1, -2, 127} becomes "1,-2,127".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            builder.append(data[i]);
            if (i != data.length - 1) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    /**
     * Inverse of toCsv: "1,-2,127" gives {1, -2, 127}. A null string gives null, and any part that
     * is not a number in -128..127 throws NumberFormatException.
     */
    private static byte[] fromCsv(String saltData) {
        byte[] result = null;
        if (saltData != null) {
            String[] splitted = saltData.split(",");
            result = new byte[splitted.length];
            for (int i = 0; i < splitted.length; i++) {
                result[i] = Byte.parseByte(splitted[i]);
            }
        }
        return result;
    }
}
