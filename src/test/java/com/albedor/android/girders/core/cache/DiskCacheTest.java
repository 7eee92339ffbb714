/*
 * Checks DiskCache against files on disk: an entry written by one instance is read by a fresh
 * instance of the same name with its bytes, lastModified and ETag header. It also checks that
 * repeated reads do not keep files open and that invalidate removes the entry.
 */
package com.albedor.android.girders.core.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.albedor.android.girders.core.GirdersApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = GirdersApplication.class)
public class DiskCacheTest {

    @Before
    public void freeSpace() {
        // Runs before each test so that StatFs queries on the data directory report 100000 total,
        // free and available blocks.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void entryStoredOnDiskIsReadBackWithItsDateAndHeadersUntilInvalidated() throws Exception {
        byte[] document = "{\"locations\":[]}".getBytes(StandardCharsets.UTF_8);
        // Writing through one instance and reading through another shows the entry came from disk,
        // not from memory held by the writer; both get the same size of 1024 * 1024.
        new DiskCache("documents", 1024 * 1024).put("http://localhost/stations.json",
                new CacheEntry<byte[]>(document, 1234L, Collections.singletonMap("ETag", "\"v1\"")));

        DiskCache reopened = new DiskCache("documents", 1024 * 1024);
        // The declared type of getIfPresent is cast to the byte[] entry that was stored, hence the
        // unchecked warning suppressed on the method.
        CacheEntry<byte[]> entry = (CacheEntry<byte[]>) reopened.getIfPresent("http://localhost/stations.json");
        assertArrayEquals(document, entry.value);
        assertEquals(1234L, entry.lastModified);
        assertEquals("\"v1\"", entry.getETag());

        // each read gives back the files it opened
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 30; i++) {
            reopened.getIfPresent("http://localhost/stations.json");
        }
        // Thirty reads that each leaked one file would add 30 descriptors; allowing fewer than 10
        // leaves room for unrelated ones opened in the meantime.
        assertTrue(new File("/proc/self/fd").list().length - open < 10);

        reopened.invalidate("http://localhost/stations.json");
        // After invalidate the lookup must return null, not a stale copy.
        assertNull(reopened.getIfPresent("http://localhost/stations.json"));
    }
}
