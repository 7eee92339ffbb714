/*
 * Contract for turning any object into a byte array and back, with failures in either direction
 * reported as SerializationException.
 */
package com.albedor.android.girders.core.util.serialization;

import com.albedor.android.girders.core.data.serialization.SerializationException;

/** Turns objects into bytes and back. */
public interface Serializer {

    byte[] serialize(Object object) throws SerializationException;

    Object deserialize(byte[] data) throws SerializationException;
}
