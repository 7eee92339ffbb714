/*
 * Stores a day pass ticket as the fields every ticket shares, written by the base class's
 * writeTicket and read by its readTicket, followed by its zone spec written with its class.
 * Reading rebuilds the ticket from the TicketRecord that readTicket returns, takes the validity
 * bounds through the record's getters, and then sets the used station and validated flag. The
 * version is only passed on to readTicket.
 */
package com.albedor.android.wemlin.tickets.service.serializer.ticket;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.albedor.android.wemlin.tickets.service.ticket.ZoneSpec;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedDayPassTicket2;

/**
 * Serializes {@link com.albedor.android.wemlin.tickets.service.purchase.PurchasedDayPassTicket2}.
 */
public final class PurchasedDayPassTicketSerializer extends AbstractTicketSerializer {

    @Override
    public final Object readModel(Kryo kryo, final Input input, final int version) {
        // readTicket consumes the shared fields first. The zone spec is the next object in the
        // stream.
        TicketRecord ticketRecord = readTicket(kryo, input, version);
        // The cast throws a ClassCastException if the next object is not a ZoneSpec, as happens
        // when the stream came from another serializer. A null zone spec passes the cast.
        ZoneSpec zoneSpec = (ZoneSpec)kryo.readClassAndObject(input);
        PurchasedDayPassTicket2 ticket = new PurchasedDayPassTicket2(ticketRecord.ticketClass, ticketRecord.priceType, ticketRecord.special, ticketRecord.getValidFrom(), ticketRecord.getValidTo(), ticketRecord.code, ticketRecord.price, ticketRecord.typeName, zoneSpec, ticketRecord.startStation);
        // The constructor takes neither the used station nor the validated flag, so they are
        // copied from the record afterwards.
        ticket.station = ticketRecord.station;
        ticket.validated = ticketRecord.validated;
        return ticket;
    }

    @Override
    public final void writeModel(Kryo kryo, final Output output, final Object object) {
        PurchasedDayPassTicket2 ticket = (PurchasedDayPassTicket2)object;
        // The shared fields must come first because readModel reads them before the zones.
        writeTicket(kryo, output, ticket);
        // The field is named zones, but it is the ZoneSpec that readModel hands to the
        // constructor.
        kryo.writeClassAndObject(output, ticket.zones);
    }
}
