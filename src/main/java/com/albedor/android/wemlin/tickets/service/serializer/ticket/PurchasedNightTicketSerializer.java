/*
 * Stores a night ticket as the shared ticket fields from writeTicket followed by its zone spec,
 * and rebuilds it from readTicket's record plus that zone spec. It uses the same layout as the day
 * pass serializer, so the two differ only in the class they construct.
 */
package com.albedor.android.wemlin.tickets.service.serializer.ticket;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.albedor.android.wemlin.tickets.service.ticket.ZoneSpec;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedNightTicket;

/**
 * Serializes {@link com.albedor.android.wemlin.tickets.service.purchase.PurchasedNightTicket}.
 */
public final class PurchasedNightTicketSerializer extends AbstractTicketSerializer {

    @Override
    public final Object readModel(Kryo kryo, final Input input, final int version) {
        TicketRecord ticketRecord = readTicket(kryo, input, version);
        // The zone spec follows the shared fields, in the same order writeModel writes them.
        ZoneSpec zoneSpec = (ZoneSpec)kryo.readClassAndObject(input);
        // The zone spec comes before the start station in this constructor's arguments.
        PurchasedNightTicket ticket = new PurchasedNightTicket(ticketRecord.ticketClass, ticketRecord.priceType, ticketRecord.special, ticketRecord.getValidFrom(), ticketRecord.getValidTo(), ticketRecord.code, ticketRecord.price, ticketRecord.typeName, zoneSpec, ticketRecord.startStation);
        // The constructor takes neither the used station nor the validated flag, so both are
        // copied from the record after construction.
        ticket.station = ticketRecord.station;
        ticket.validated = ticketRecord.validated;
        return ticket;
    }

    @Override
    public final void writeModel(Kryo kryo, final Output output, final Object object) {
        // Shared fields first, then the zone spec, as readModel reads them.
        PurchasedNightTicket ticket = (PurchasedNightTicket)object;
        writeTicket(kryo, output, ticket);
        // Written last, so readModel finds it right after readTicket returns.
        kryo.writeClassAndObject(output, ticket.zones);
    }
}
