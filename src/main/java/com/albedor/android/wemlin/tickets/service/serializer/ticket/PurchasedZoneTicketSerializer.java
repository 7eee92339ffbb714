/*
 * Stores a zone ticket as the shared ticket fields followed by its zone spec written with its
 * class, and rebuilds it from readTicket's record plus that zone spec. The stream layout matches
 * the other zone-based tickets, but the constructor takes its arguments in a different order.
 */
package com.albedor.android.wemlin.tickets.service.serializer.ticket;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.albedor.android.wemlin.tickets.service.ticket.ZoneSpec;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedZoneTicket2;

/**
 * Serializes {@link com.albedor.android.wemlin.tickets.service.purchase.PurchasedZoneTicket2}.
 */
public final class PurchasedZoneTicketSerializer extends AbstractTicketSerializer {

    @Override
    public final Object readModel(Kryo kryo, final Input input, final int version) {
        // The record holds the shared fields. The zone spec is read right after them.
        TicketRecord ticketRecord = readTicket(kryo, input, version);
        ZoneSpec zoneSpec = (ZoneSpec)kryo.readClassAndObject(input);
        // This constructor takes the start station before the zone spec, unlike the other
        // zone-based tickets.
        PurchasedZoneTicket2 ticket = new PurchasedZoneTicket2(ticketRecord.ticketClass, ticketRecord.priceType, ticketRecord.special, ticketRecord.getValidFrom(), ticketRecord.getValidTo(), ticketRecord.code, ticketRecord.price, ticketRecord.typeName, ticketRecord.startStation, zoneSpec);
        // The used station and validated flag are not constructor arguments, so they are set
        // afterwards.
        ticket.station = ticketRecord.station;
        ticket.validated = ticketRecord.validated;
        return ticket;
    }

    @Override
    public final void writeModel(Kryo kryo, final Output output, final Object object) {
        // The cast throws a ClassCastException if this serializer is handed any object other than
        // a PurchasedZoneTicket2.
        PurchasedZoneTicket2 ticket = (PurchasedZoneTicket2)object;
        writeTicket(kryo, output, ticket);
        // Written after the shared fields so that readModel reads it right after readTicket
        // returns.
        kryo.writeClassAndObject(output, ticket.zones);
    }
}
