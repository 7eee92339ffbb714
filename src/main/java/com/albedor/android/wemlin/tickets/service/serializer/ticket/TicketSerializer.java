package com.albedor.android.wemlin.tickets.service.serializer.ticket;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.albedor.android.wemlin.tickets.service.serializer.ModelSerializer;
import com.albedor.android.wemlin.tickets.service.purchase.MultiCardTicket;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedTicket;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Serializes tickets.
 */
public final class TicketSerializer extends ModelSerializer {

    @Override
    public final Object readModel(Kryo kryo, final Input input, final int version) {
        // The fields map to writeModel in order: id is ticketCode, sequenceId is transferCode,
        // quantity is totalRides.
        String orderId = input.readString();
        String id = input.readString();
        String sequenceId = input.readString();
        float price = input.readFloat();
        int quantity = input.readInt();
        Date validFrom = (Date)kryo.readClassAndObject(input);
        Date validTo = (Date)kryo.readClassAndObject(input);
        PurchasedTicket prototype = (PurchasedTicket)kryo.readClassAndObject(input);
        List<PurchasedTicket> usedRides = (List<PurchasedTicket>)kryo.readClassAndObject(input);
        Object validityText = (Map<String,String>)kryo.readClassAndObject(input);
        // Streams older than version 2 carry no order index, so it defaults to 0.
        long orderIndex = version >= 2 ? input.readLong() : 0L;
        return new MultiCardTicket(orderId, id, sequenceId, prototype, validFrom, validTo, price, quantity, usedRides, (Map<String,String>)validityText, orderIndex);
    }

    @Override
    public final void writeModel(Kryo kryo, final Output output, final Object object) {
        // Always writes the newest layout, sortIndex last. Every read in readModel must follow
        // this order.
        MultiCardTicket object2 = (MultiCardTicket)object;
        output.writeString(object2.orderId);
        output.writeString(object2.ticketCode);
        output.writeString(object2.transferCode);
        output.writeFloat(object2.price);
        output.writeInt(object2.totalRides);
        kryo.writeClassAndObject(output, object2.multiCardValidFrom);
        kryo.writeClassAndObject(output, object2.multiCardValidTo);
        kryo.writeClassAndObject(output, object2.prototype);
        // The used rides list is written with its class, so readModel can cast it back to a list
        // of rides.
        kryo.writeClassAndObject(output, object2.getUsedRides());
        kryo.writeClassAndObject(output, object2.validityText);
        output.writeLong(object2.sortIndex);
    }
}
