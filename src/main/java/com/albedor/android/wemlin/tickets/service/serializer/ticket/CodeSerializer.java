/*
 * Stores a ValidationCode in Kryo as two strings, the type first and the payload second.
 */
package com.albedor.android.wemlin.tickets.service.serializer.ticket;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.albedor.android.wemlin.tickets.service.ticket.ValidationCode;

/**
 * Serializes validation codes.
 */
public final class CodeSerializer extends Serializer {

    @Override
    public final Object read(Kryo kryo, final Input in, Class type) {
        // Java evaluates arguments left to right, so the first string read becomes the type,
        // matching the order that write uses.
        return new ValidationCode(in.readString(), in.readString());
    }

    @Override
    public final void write(Kryo kryo, final Output out, final Object object) {
        ValidationCode code = (ValidationCode)object;
        out.writeString(code.type);
        out.writeString(code.payload);
    }
}
