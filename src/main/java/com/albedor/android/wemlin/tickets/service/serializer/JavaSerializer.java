/*
 * Converts objects to and from byte streams with standard Java object serialization, under the
 * StreamSerializer contract. Reading goes through LoggingObjectInputStream, which falls back to
 * the local class descriptor when the stream's serialVersionUID differs. Each failure is wrapped
 * in a SerializationException, and both methods close the stream they are given, so one stream
 * serves exactly one call.
 */
package com.albedor.android.wemlin.tickets.service.serializer;

import com.albedor.android.girders.core.data.serialization.SerializationException;
import com.albedor.android.girders.core.data.serialization.StreamSerializer;
import com.albedor.android.girders.core.io.IoUtils;
import com.albedor.android.wemlin.tickets.service.Logger;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * A serializer that uses the Java serialization.
 */
public final class JavaSerializer extends StreamSerializer {

	private Logger log;

	/**
	 * Default constructor.
	 */
	public JavaSerializer(Logger log) {
		this.log = log;
	}

	@Override
	public final Object deserialize(InputStream iInputStream) throws SerializationException {
		Object object;
		ObjectInputStream oin = null;
		try {
			// Building the ObjectInputStream already reads the stream header, so a truncated or
			// non-Java stream fails here, before readObject.
			oin = new LoggingObjectInputStream(iInputStream, log);
			object = oin.readObject();
		} catch (RuntimeException e) {
			// No object was read yet, so the exception carries null instead of a partial object.
			throw new SerializationException(e, null);
		} catch (ClassNotFoundException e) {
			throw new SerializationException(e, null);
		} catch (IOException e) {
			throw new SerializationException(e, null);
		} finally {
			// The caller's stream is closed on success as well as on failure.
			IoUtils.closeQuietly((Closeable) iInputStream);
			IoUtils.closeQuietly((Closeable) oin);
		}
		return object;
	}

	@Override
	public final void serialize(OutputStream iOutputStream, Object iObject) throws SerializationException {
		ObjectOutputStream oout = null;
		try {
			oout = new ObjectOutputStream(iOutputStream);
			oout.writeObject(iObject);
		} catch (RuntimeException e) {
			// The object that failed to be written is kept in the exception for the caller.
			throw new SerializationException(e, iObject);
		} catch (IOException e) {

			throw new SerializationException(e, iObject);
		} finally {
			// Closing the ObjectOutputStream flushes it and closes iOutputStream as well; iOutputStream
			// is closed on its own when the ObjectOutputStream could not be built.
			IoUtils.closeQuietly(oout);
			IoUtils.closeQuietly(iOutputStream);
		}
	}
}
