/*
 * Stores a nine o'clock day pass as the shared ticket fields followed by one zone spec, and
 * rebuilds it from the TicketRecord and that zone spec. The version is only used by readTicket.
 */
package com.albedor.android.wemlin.tickets.service.serializer.ticket;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.albedor.android.wemlin.tickets.service.ticket.ZoneSpec;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedNineOClockDayPassTicket;

/**
 * Serializes {@link com.albedor.android.wemlin.tickets.service.purchase.PurchasedNineOClockDayPassTicket}.
 */
public final class PurchasedNineOClockDayPassTicketSerializer extends AbstractTicketSerializer {

    @Override
    public final Object readModel(Kryo kryo, final Input input, final int version) {
        // The shared fields come first, then one zone spec object written with its class.
        TicketRecord ticketRecord = readTicket(kryo, input, version);
        ZoneSpec zoneSpec = (ZoneSpec)kryo.readClassAndObject(input);
        // The argument order is the same as for the day pass and night tickets: the zone spec
        // comes before the start station.
        PurchasedNineOClockDayPassTicket ticket = new PurchasedNineOClockDayPassTicket(ticketRecord.ticketClass, ticketRecord.priceType, ticketRecord.special, ticketRecord.getValidFrom(), ticketRecord.getValidTo(), ticketRecord.code, ticketRecord.price, ticketRecord.typeName, zoneSpec,
                ticketRecord.startStation);
        // The used station and validated flag are not constructor arguments and would stay at
        // their defaults without these two assignments.
        ticket.station = ticketRecord.station;
        ticket.validated = ticketRecord.validated;
        return ticket;
    }

    @Override
    public final void writeModel(Kryo kryo, final Output output, final Object object) {
        // The order must match readModel: writeTicket output, then the zones.
        PurchasedNineOClockDayPassTicket ticket = (PurchasedNineOClockDayPassTicket)object;
        writeTicket(kryo, output, ticket);
        kryo.writeClassAndObject(output, ticket.zones);
    }
}
