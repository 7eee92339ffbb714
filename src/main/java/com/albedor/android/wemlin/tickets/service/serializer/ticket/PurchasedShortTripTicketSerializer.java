/*
 * Stores a short trip ticket as the shared ticket fields alone and rebuilds it from readTicket's
 * record. Its layout is the same as the regular ticket's, so a stream entry written for one type
 * has no extra data that sets it apart from the other.
 */
package com.albedor.android.wemlin.tickets.service.serializer.ticket;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedShortTripTicket2;

/**
 * Serializes {@link com.albedor.android.wemlin.tickets.service.purchase.PurchasedShortTripTicket2}.
 */
public final class PurchasedShortTripTicketSerializer extends AbstractTicketSerializer {

    @Override
    public final Object readModel(Kryo kryo, final Input input, final int version) {
        // The shared fields are the whole entry. No extra data is written for this type. The used
        // station and validated flag are not constructor arguments, so they are set afterwards.
        TicketRecord ticketRecord = readTicket(kryo, input, version);
        // The validity bounds come through getValidFrom and getValidTo, not straight from fields,
        // as in every ticket serializer here.
        PurchasedShortTripTicket2 ticket = new PurchasedShortTripTicket2(ticketRecord.ticketClass, ticketRecord.priceType, ticketRecord.special, ticketRecord.getValidFrom(), ticketRecord.getValidTo(), ticketRecord.code, ticketRecord.price, ticketRecord.typeName, ticketRecord.startStation);
        ticket.station = ticketRecord.station;
        ticket.validated = ticketRecord.validated;
        return ticket;
    }

    @Override
    public final void writeModel(Kryo kryo, final Output output, final Object object) {
        // Only the shared fields are written, so readModel must read nothing after readTicket.
        PurchasedShortTripTicket2 ticket = (PurchasedShortTripTicket2)object;
        writeTicket(kryo, output, ticket);
    }
}
