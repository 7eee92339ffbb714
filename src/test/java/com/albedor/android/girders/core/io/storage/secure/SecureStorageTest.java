/*
 * Checks that SecureStorage round-trips values through its encrypted file. Every open builds a new
 * instance over the same store file, with Crypto.hash of the secret as its last argument. Values
 * must therefore survive from one instance to the next, and a different secret must fail to read
 * them.
 */
package com.albedor.android.girders.core.io.storage.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.albedor.android.girders.core.GirdersApplication;
import com.albedor.android.girders.core.crypto.CipherParams;
import com.albedor.android.girders.core.crypto.Crypto;
import com.albedor.android.girders.core.crypto.Encryptor;
import com.albedor.android.girders.core.io.storage.FileUtils;
import com.albedor.android.wemlin.tickets.service.serializer.JavaSerializer;
import com.albedor.android.wemlin.tickets.ui.logging.AndroidLogger;
import com.google.common.io.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = GirdersApplication.class)
public class SecureStorageTest {

    private static SecureStorage open(String secret) {
        return new SecureStorage("store", new JavaSerializer(new AndroidLogger()),
                new Encryptor(CipherParams.getDefault()), Crypto.hash(secret.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void valueWrittenIsReadBackByANewInstanceFromTheEncryptedFile() throws Exception {
        // The writing instance is discarded, so the read below can only come from the file.
        open("secret").setValue("password", "hash-of-1234");

        SecureStorage reopened = open("secret");
        assertEquals("hash-of-1234", reopened.getValue("password"));
        // ISO-8859-1 maps every byte to one char, so any byte sequence decodes and the plain value
        // would show as a substring if it were stored unencrypted.
        assertFalse(new String(Files.toByteArray(FileUtils.getFile("store")), StandardCharsets.ISO_8859_1)
                .contains("hash-of-1234"));

        // Setting null and reopening must give null, not the earlier value.
        reopened.setValue("password", null);
        assertNull(open("secret").getValue("password"));
    }

    @Test(expected = StorageException.class)
    public void anotherKeyCannotReadTheFile() throws Exception {
        open("secret").setValue("password", "hash-of-1234");
        // Same file, different secret: getAll must throw StorageException instead of returning
        // data.
        open("other secret").getAll();
    }
}
