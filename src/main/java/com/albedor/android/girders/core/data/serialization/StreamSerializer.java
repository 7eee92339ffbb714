/*
 * Subclasses implement only the two stream methods; the byte-array methods route through in-memory
 * streams.
 */
package com.albedor.android.girders.core.data.serialization;

import com.albedor.android.girders.core.util.serialization.Serializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** A serializer that works on streams; byte arrays are streamed through memory. */
public abstract class StreamSerializer implements Serializer {

    /** Size of the buffers that subclasses put around the streams. */
    protected int bufferSize = 8192;

    public abstract Object deserialize(InputStream in) throws SerializationException;

    public abstract void serialize(OutputStream out, Object object) throws SerializationException;

    @Override
    public byte[] serialize(Object object) throws SerializationException {
        // Here bufferSize is only the starting capacity; the stream grows as needed, so larger
        // objects still serialize.
        ByteArrayOutputStream out = new ByteArrayOutputStream(bufferSize);
        serialize(out, object);
        return out.toByteArray();
    }

    @Override
    public Object deserialize(byte[] data) throws SerializationException {
        // The whole array is read as a stream without being copied.
        return deserialize(new ByteArrayInputStream(data));
    }
}
