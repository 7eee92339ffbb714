/*
 * Kryo model serializer for MultiCardTicket. writeModel stores the order id, ticket code, transfer
 * code, price and total rides, then the two validity dates, the prototype ticket, the used rides
 * and the validity texts, each with its class, and finally the sort index. readModel reads the
 * same sequence and builds a new MultiCardTicket. Unlike the payment serializers, every version
 * reads all fields up to the validity map; the version only decides the final long.
 */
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
 * Serializes {@link MultiCardTicket}.
 */
public final class MultiCardTicketSerializer extends ModelSerializer {

    @Override
    public final Object readModel(Kryo kryo, final Input input, final int version) {
        // The fields map to writeModel in order: id is ticketCode, sequenceId is transferCode,
        // quantity is totalRides.
        String orderId = input.readString();
        String id = input.readString();
        String sequenceId = input.readString();
        float price = input.readFloat();
        int quantity = input.readInt();
        // readClassAndObject returns null where writeClassAndObject wrote null, so null dates,
        // prototype, list or map survive. A value of another class fails at the Date or ticket
        // cast at once, while the generic list and map casts fail only when an element is used.
        Date validFrom = (Date)kryo.readClassAndObject(input);
        Date validTo = (Date)kryo.readClassAndObject(input);
        PurchasedTicket prototype = (PurchasedTicket)kryo.readClassAndObject(input);
        List<PurchasedTicket> usedRides = (List<PurchasedTicket>)kryo.readClassAndObject(input);
        Map<String,String> validityText = (Map<String,String>)kryo.readClassAndObject(input);
        // Streams older than version 2 carry no order index, so it defaults to 0.
        long orderIndex = version >= 2 ? input.readLong() : 0L;
        // The constructor order differs from the read order: the prototype comes before validFrom
        // and validTo, and orderIndex comes last.
        return new MultiCardTicket(orderId, id, sequenceId, prototype, validFrom, validTo, price, quantity, usedRides, validityText, orderIndex);
    }

    @Override
    public final void writeModel(Kryo kryo, final Output output, final Object object) {
        // Always writes the newest layout, sortIndex last. Every read in readModel must follow
        // this order.
        MultiCardTicket card = (MultiCardTicket)object;
        // Since sortIndex is always written, readModel reads these bytes correctly only when it is
        // given a version of 2 or more.
        output.writeString(card.orderId);
        output.writeString(card.ticketCode);
        output.writeString(card.transferCode);
        output.writeFloat(card.price);
        output.writeInt(card.totalRides);
        kryo.writeClassAndObject(output, card.multiCardValidFrom);
        kryo.writeClassAndObject(output, card.multiCardValidTo);
        kryo.writeClassAndObject(output, card.prototype);
        // The used rides list is written with its class, so readModel can cast it back to a list
        // of rides.
        kryo.writeClassAndObject(output, card.getUsedRides());
        kryo.writeClassAndObject(output, card.validityText);
        output.writeLong(card.sortIndex);
    }
}
