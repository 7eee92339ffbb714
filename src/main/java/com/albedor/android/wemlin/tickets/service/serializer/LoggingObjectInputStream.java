package com.albedor.android.wemlin.tickets.service.serializer;

import com.albedor.android.wemlin.tickets.service.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * An {@link ObjectInputStream} that uses the local class descriptor when the serialVersionUID of the stream differs.
 */
public final class LoggingObjectInputStream extends ObjectInputStream {

	private Logger log;

	/**
	 * Default initializer.
	 */
	public LoggingObjectInputStream(InputStream in, Logger log) throws IOException {
		super(in);
		this.log = log;
	}

	@Override
	protected final ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
		ObjectStreamClass resultClassDescriptor = super.readClassDescriptor();
		Class localClass; // the class in the local JVM that this descriptor
							// represents.
		try {
			// The class is resolved only to compare serialVersionUIDs. Failing to find it is not
			// fatal here.
			localClass = Class.forName(resultClassDescriptor.getName());
		} catch (ClassNotFoundException e) {
			log.error("NoSuidInputStream", "No local class for " + resultClassDescriptor.getName(), e);
			// The stream descriptor is returned unchanged, so the missing class is reported later,
			// when the object itself is resolved.
			return resultClassDescriptor;
		}
		final long streamSUID = resultClassDescriptor.getSerialVersionUID();

		ObjectStreamClass localClassDescriptor = ObjectStreamClass.lookup(localClass);
		// lookup returns null for classes that are not Serializable. Their stream descriptor is
		// kept as is.
		if (localClassDescriptor != null) { // only if class implements
											// serializable
			final long localSUID = localClassDescriptor.getSerialVersionUID();
			
			if (streamSUID != localSUID) { // check for serialVersionUID
											// mismatch.
				final StringBuffer s = new StringBuffer("Overriding serialized class version mismatch: ");
				s.append("local serialVersionUID = ").append(localSUID);
				s.append(" stream serialVersionUID = ").append(streamSUID);
				log.info("NoSuidInputStream", s.toString());
				// Substituting the local descriptor avoids the InvalidClassException that a
				// mismatch would raise. Field data is then read against the local class layout.
				resultClassDescriptor = localClassDescriptor; // Use local class
																// descriptor
																// for
																// deserialization
			}
		}
		return resultClassDescriptor;
	}
}
