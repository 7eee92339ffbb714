/*
 * Writes a purchase to a Kryo stream and reads it back: an order id string, two longs for the
 * server time and the time it was stored, then the ticket list written with its class. readModel
 * ignores the version, so every stored version is read in this one layout.
 */
package com.albedor.android.wemlin.tickets.service.serializer.ticket;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.albedor.android.wemlin.tickets.service.serializer.ModelSerializer;
import com.albedor.android.wemlin.tickets.service.purchase.Purchase2;

import java.util.List;

/**
 * Serializes {@link com.albedor.android.wemlin.tickets.service.purchase.Purchase2}.
 */
public final class PurchaseSerializer extends ModelSerializer {

    @Override
    public final Object readModel(Kryo kryo, final Input input, final int version) {
        String orderId = input.readString();
        long serverTime = input.readLong();
        long systemTimeWhenStored = input.readLong();
        // The list was written with its class, so the same list type comes back without a type
        // hint.
        List tickets = (List)kryo.readClassAndObject(input);
        // The constructor takes the tickets before the two times, which is not the stream order.
        return new Purchase2(orderId, tickets, serverTime, systemTimeWhenStored);
    }

    @Override
    public final void writeModel(Kryo kryo, final Output output, final Object object) {
        // The order orderId, serverTime, systemTimeWhenStored, tickets must match readModel. The
        // two longs would swap silently if reordered.
        Purchase2 purchase = (Purchase2)object;
        output.writeString(purchase.orderId);
        output.writeLong(purchase.serverTime);
        output.writeLong(purchase.systemTimeWhenStored);
        // writeClassAndObject also accepts a null list, and readClassAndObject then returns null.
        kryo.writeClassAndObject(output, purchase.tickets);
    }
}
