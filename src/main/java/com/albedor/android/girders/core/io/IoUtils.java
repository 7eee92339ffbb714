/*
 * Static helpers; only closeQuietly closes a stream, so callers close what they open.
 */
package com.albedor.android.girders.core.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/** Stream helpers. */
public final class IoUtils {

    private IoUtils() {
    }

    /** Closes the stream, if any, and ignores a failure to close it. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to do: the stream is no longer used
            }
        }
    }

    /** Reads the stream to its end; the stream stays open. */
    public static byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        // Copies in 8 KB chunks until read returns -1, so a stream that never ends keeps this
        // method from returning.
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        return out.toByteArray();
    }

    /** Reads the stream to its end and decodes it with the named charset. */
    public static String readString(InputStream in, String charsetName) throws IOException {
        // An unknown charset name throws UnsupportedEncodingException, which is an IOException.
        return new String(readFully(in), charsetName);
    }
}
