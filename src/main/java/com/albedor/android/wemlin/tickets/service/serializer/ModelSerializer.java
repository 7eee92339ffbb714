package com.albedor.android.wemlin.tickets.service.serializer;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

/**
 * Serializer for models, storing a version along with the model.
 */
public abstract class ModelSerializer<T> extends Serializer<T> {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void write(Kryo kryo, Output output, T object) {
		// Only SerializableModel objects carry a version, so anything else is rejected before any
		// bytes are written.
		if (!(object instanceof SerializableModel)) {
			throw new RuntimeException(object.getClass().getSimpleName()
					+ " must implement SerializableModel in order to be serialized.");
		}
		// The version int must precede the model bytes, because read consumes it first.
		int modelVersion = ((SerializableModel) object).getModelVersion();
		// store a model version for compatibility
		output.writeInt(modelVersion);
		// write the model itself
		writeModel(kryo, output, object);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public T read(Kryo kryo, Input input, Class<T> type) {
		// sequence must be same as in write(...)
		int storedModelVersion = input.readInt();
		// read the model
		T model = readModel(kryo, input, storedModelVersion);
		// readModel receives the version that was written, so data from older model versions can
		// be converted while reading.
		return model;
	}

	/**
	 * Write the model to an output stream.
	 * 
	 * @param kryo
	 *            a kryo instance.
	 * @param output
	 *            the output stream.
	 * @param object
	 *            the {@link T} object.
	 */
	public abstract void writeModel(Kryo kryo, Output output, T object);

	/**
	 * Reads the model from an input stream.
	 * 
	 * @param kryo
	 *            a kryo instance.
	 * @param input
	 *            the input stream.
	 * @param storedModelVersion
	 *            the version of this model that was persisted.
	 * @return the model.
	 */
	public abstract T readModel(Kryo kryo, Input input, int storedModelVersion);
}
