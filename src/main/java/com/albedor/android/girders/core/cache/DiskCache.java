/*
 * Persists CacheEntry values through DiskLruCache in a subdirectory of the app cache directory.
 * Each key is hashed to a hex file name, and each entry holds three values: index 0 is the
 * last-modified time as decimal text, index 1 the raw value bytes, and index 2 the header map in
 * Java serialization form. put writes all three and commits, readEntry reads them back through
 * toEntry, and invalidate removes the entry.
 */
package com.albedor.android.girders.core.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.albedor.android.girders.core.GirdersApplication;
import com.albedor.android.girders.core.crypto.Crypto;
import com.albedor.android.girders.core.io.IoUtils;
import com.google.common.cache.AbstractCache;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Map;

public final class DiskCache extends AbstractCache {

    private static final String TAG = "DiskCache";

    private DiskLruCache cache;

    @Override
    public final Object getIfPresent(Object key) {
        return readEntry(key);
    }

    @Override
    public final void put(Object key, Object value) {
        // The value must be a CacheEntry holding a byte array and the key a String; other types
        // throw ClassCastException out of put.
        CacheEntry entry = (CacheEntry)value;
        String name = hashKey((String)key);

        try {
            DiskLruCache.Editor editor = cache.edit(name);
            writeLongValue(entry.lastModified, editor, 0);
            if (entry.value != null)
                writeByteArray((byte[])entry.value, editor, 1);
            Map map = entry.getHeaders();
            if (map != null)
                writeHeaders(map, editor, 2);

            // Commit the edit; when writing failed the entry is removed instead
            editor.commit();

            try {
                // Flushing writes the journal to disk; a failure here is only logged and does not
                // undo the commit.
                cache.flush();
            } catch(IOException e) {
                Log.w(TAG, "Cannot writte to disk cache", e);
            }

        } catch (IOException e) {
            Log.w(TAG, "Cannot write the resource", e);
        }
    }

    /**
     * Stored as text so toEntry can read it back with getString and Long.parseLong; for example 42
     * becomes "42". Closing the writer also closes the editor's stream.
     */
    private static void writeLongValue(long value, DiskLruCache.Editor editor, int index)
        throws IOException
    {
        OutputStream out = editor.newOutputStream(index);
        Writer writer = null;

        try {
            writer = new OutputStreamWriter(out, Charset.forName("UTF-8"));
            writer.write(Long.toString(value));
        }
        finally {
            IoUtils.closeQuietly(writer);
        }
    }

    private static void writeByteArray(byte[] bytes, DiskLruCache.Editor editor, int index)
        throws IOException
    {
        OutputStream out = editor.newOutputStream(index);
        out.write(bytes);
        out.close();
    }

    /**
     * Serializes the whole map into memory first and then copies it to the entry's stream;
     * getHeaders supplies a HashMap, which is serializable.
     */
    private static void writeHeaders(Map map, DiskLruCache.Editor editor, int index)
        throws IOException
    {
        OutputStream out = editor.newOutputStream(index);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream objects = new ObjectOutputStream(bytes);
        objects.writeObject(map);
        objects.close();
        bytes.writeTo(out);
        bytes.close();
        out.close();
    }

    // Constructor
    public DiskCache(String storageFileDir, long maxSize)
            throws IOException, PackageManager.NameNotFoundException
    {
        // The app version code is passed to DiskLruCache as the cache version, so a cache written
        // under another version code is discarded when opened.
        PackageInfo packageInfo = GirdersApplication.getInstance().getPackageManager()
            .getPackageInfo(GirdersApplication.getInstance().getPackageName(), 0);

        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // Both factors are widened to long before multiplying: 1,000,000 free blocks of 4096 bytes
        // is 4,096,000,000, past the int range. The cache size is then the smaller of maxSize and
        // a quarter of that free space.
        long diskFree = (long)statFs.getFreeBlocks() * (long)statFs.getBlockSize();
        long size = Math.min(maxSize, diskFree / 4L);

        Context context = GirdersApplication.getInstance();
        File file = new File(context.getCacheDir().getPath() + File.separator + storageFileDir);
        // Three values per entry, matching the indexes 0 to 2 used by put and toEntry.
        cache = DiskLruCache.open(file, packageInfo.versionCode, 3, size);
    }


    private CacheEntry<byte[]> readEntry(Object key)
    {
        // Uses key.toString while put casts the key to String; for String keys both give the same
        // file name.
        String name = hashKey(key.toString());
        CacheEntry<byte[]> entry = null;

        try {
            DiskLruCache.Snapshot snapshot = cache.get(name);
            try {
                entry = toEntry(snapshot);
            } finally {
                // Closes the snapshot's streams, the one read through the ObjectInputStream too.
                if (snapshot != null) snapshot.close();
            }
        }
        catch(IOException e) {
            Log.w(TAG, "Cannot read the resource with key " + name, e);
            entry = null;
        }

        return entry;
    }


    private static CacheEntry<byte[]> toEntry(DiskLruCache.Snapshot snapshot) throws IOException {
        // A null snapshot means the key is not cached.
        if(snapshot == null) return null;

        long lastModified = Long.parseLong(snapshot.getString(0));
        byte[] value = IoUtils.readFully(snapshot.getInputStream(1));

        ObjectInputStream headersIn = new ObjectInputStream(snapshot.getInputStream(2));
        Map<String, String> headers;
        try {
            headers = (Map<String, String>) headersIn.readObject();
        }
        catch(ClassNotFoundException e) {
            // Wrapped so the IOException handler in readEntry turns it into a miss.
            throw new IOException(e);
        }

        return new CacheEntry<byte[]>(value, lastModified, headers);
    }


    @Override
    public final void invalidate(Object key)
    {
        String name = hashKey(key.toString());
        // An IOException from removal is dropped without logging, unlike on the read and write
        // paths.
        try
        {
            cache.remove(name);
        }
        catch(IOException e)
        {
        }
    }

    private static String hashKey(String s)
    {
        // Each hash byte becomes two lowercase hex digits, with negative bytes taken as unsigned:
        // byte -1 gives "ff" and byte 10 gives "0a". The key bytes use the platform default
        // charset.
        StringBuilder hex = new StringBuilder();
        for (byte b : Crypto.hash(s.getBytes(Charset.defaultCharset())))
        {
            hex.append(String.format("%02x", b));
        }

        return hex.toString();
    }
}
