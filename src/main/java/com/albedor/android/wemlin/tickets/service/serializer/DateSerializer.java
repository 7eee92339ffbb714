package com.albedor.android.wemlin.tickets.service.serializer;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.util.Date;

/**
 * A {@link Serializer} for the {@link Date} class. It stores the date as its time in milliseconds, not as string.
 */
public final class DateSerializer extends Serializer {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Object copy(Kryo kryo, Object original) {
		// Clones the Date because Date is mutable, so the copy must not share state with the
		// original.
		return (Date) ((Date) original).clone();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final Object read(Kryo kryo, Input input, Class type) {
		return readDate(input);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void write(Kryo kryo, Output output, Object object) {
		// Variable-length encoding optimized for positive values. readDate must read with the same
		// flag, or the stream goes out of step.
		output.writeLong(((Date) object).getTime(), true);
	}

	/**
	 * Reads a date from the input stream.
	 * 
	 * @param input
	 *            the input stream.
	 * @return the date.
	 */
	private static Date readDate(Input input) {
		// Any read failure surfaces as an unchecked exception.
		try {
			return new Date(input.readLong(true));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
