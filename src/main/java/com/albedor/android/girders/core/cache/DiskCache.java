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
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Each entry lives under the hex hash of its key in three slots: 0 holds lastModified as decimal
 * text, 1 the raw value bytes, 2 the Java-serialized header map. toEntry reads the same slot
 * order, so writing and reading must change together.
 */
public final class DiskCache extends AbstractCache {

    private static final String TAG = "DiskCache";

    private DiskLruCache cache;

    @Override
    public final Object getIfPresent(Object obj) {
        return readEntry (obj);
    }

    @Override
    public final void put(Object obj, Object obj1) {
        // put casts the key to String, so a non-String key throws ClassCastException. get and
        // invalidate use toString instead.
        String key = (String)obj;
        CacheEntry cacheentry = (CacheEntry)obj1;
        String s = hashKey(key);

        try {
            DiskLruCache.Editor editor = cache.edit(s);
            writeLongValue(Long.valueOf(cacheentry.lastModified), editor, 0);
            if (cacheentry.value != null)
                writeByteArray((byte[])cacheentry.value, editor, 1);
            Map map = cacheentry.getHeaders();
            if (map != null)
                writeHeaders(map, editor, 2);

            // Commit the edit; when writing failed the entry is removed instead
            editor.commit();

            try {
                // A failure here is only logged; put never reports errors to its caller.
                cache.flush();
            } catch(IOException e) {
                Log.w(TAG, "Cannot writte to disk cache", e);
            }

        } catch (IOException e) {
            Log.w(TAG, "Cannot write the resource", e);
        }
    }

    private static void writeLongValue(Long long1, DiskLruCache.Editor editor, int i)
        throws IOException
    {
        OutputStream outputstream = editor.newOutputStream(i);
        Writer writer = null;

        try {
            OutputStreamWriter outputstreamwriter = new OutputStreamWriter(outputstream, Charset.forName("UTF-8"));
            writer = outputstreamwriter;
            // Written as decimal text, which toEntry parses back with Long.parseLong.
            writer.write(long1.toString());
        }
        finally {
            IoUtils.closeQuietly(writer);
        }

        return;
    }

    private static void writeByteArray(byte abyte0[], DiskLruCache.Editor editor, int i)
        throws IOException
    {
        OutputStream outputstream = editor.newOutputStream(i);
        outputstream.write(abyte0);
        outputstream.close();
    }

    private static void writeHeaders(Map map, DiskLruCache.Editor editor, int i)
        throws IOException
    {
        OutputStream outputstream = editor.newOutputStream(i);
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        // Headers are serialized in memory first, then copied to the slot. The map must be
        // Serializable.
        ObjectOutputStream objectoutputstream = new ObjectOutputStream(bytearrayoutputstream);
        objectoutputstream.writeObject(map);
        objectoutputstream.close();
        bytearrayoutputstream.writeTo(outputstream);
        bytearrayoutputstream.close();
        outputstream.close();
    }

    // Constructor
    public DiskCache(String storageFileDir, long maxSize)
            throws IOException, PackageManager.NameNotFoundException
    {
        PackageInfo packageinfo = GirdersApplication.getInstance().getPackageManager()
            .getPackageInfo(GirdersApplication.getInstance().getPackageName(), 0);

        StatFs statfs = new StatFs(Environment.getDataDirectory().getPath());
        // Casting to long before multiplying avoids int overflow. Example: 1,000,000 blocks of
        // 4096 bytes is 4,096,000,000, above the int maximum of 2,147,483,647.
        long diskFree = (long)statfs.getFreeBlocks() * (long)statfs.getBlockSize();
        // Capped at a quarter of free space. With 20 MB free and maxSize 10 MB, size is 5 MB.
        long size = Math.min(maxSize, diskFree / 4L);

        Context context = GirdersApplication.getInstance();
        File file = new File(context.getCacheDir().getPath() + File.separator + storageFileDir);
        new StringBuilder("Data for the cache will be stored in ").append(file.getAbsolutePath());
        cache = DiskLruCache.open(file, packageinfo.versionCode, 3, size);
    }


    private CacheEntry<byte[]> readEntry (Object obj)
    {
        // Hashed the same way as in put, so keys must have matching toString forms.
        String name = hashKey(obj.toString());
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
            // Read errors are reported as a miss.
            Log.w(TAG, "Cannot read the resource with key " + name, e);
            entry = null;
        }

        return entry;
    }


    private static CacheEntry<byte[]> toEntry(DiskLruCache.Snapshot snapshot) throws IOException {
        // A null snapshot means a miss.
        if(snapshot == null) return null;

        long lastModified = Long.parseLong(snapshot.getString(0));
        byte[] value = IoUtils.readFully(snapshot.getInputStream(1));

        InputStream inputstreamheaders = snapshot.getInputStream(2);
        ObjectInputStream ois = new ObjectInputStream(inputstreamheaders);
        Map<String, String> headers;
        try {
            headers = (Map<String, String>) ois.readObject();
        }
        catch(ClassNotFoundException classnotfoundexception) {
            // Wrapped so readEntry treats an unreadable header object as a miss.
            throw new IOException(classnotfoundexception);
        }

        return new CacheEntry<byte[]>(value, lastModified, headers);
    }


    @Override
    public final void invalidate(Object obj)
    {
        String s = hashKey(obj.toString());
        try
        {
            // An IOException on removal is ignored, so invalidate never reports failure.
            cache.remove(s);
        }
        catch(IOException ioexception)
        {
        }
    }

    /**
     * Two lowercase hex digits per byte, with negative bytes printed as two digits too (-1 becomes
     * "ff"). The key bytes use the default charset.
     */
    private static String hashKey(String s)
    {
        byte abyte0[] = Crypto.hash(s.getBytes(Charset.defaultCharset()));
        StringBuilder stringbuilder = new StringBuilder();
        byte abyte1[];
        int i = (abyte1 = abyte0).length;
        for(int j = 0; j < i; j++)
        {
            byte byte0 = abyte1[j];
            stringbuilder.append(String.format("%02x", new Object[] {
                                                 Byte.valueOf(byte0)
                                             }));
        }

        return stringbuilder.toString();
    }
}
