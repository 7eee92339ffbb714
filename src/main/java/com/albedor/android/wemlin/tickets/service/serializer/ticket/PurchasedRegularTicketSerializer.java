/*
 * Stores a regular ticket as nothing but the shared fields of writeTicket, and rebuilds it from
 * the record that readTicket returns. This ticket has no zone spec in the stream or in its
 * constructor.
 */
package com.albedor.android.wemlin.tickets.service.serializer.ticket;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedRegularTicket;

/**
 * Serializes {@link PurchasedRegularTicket}.
 */
public final class PurchasedRegularTicketSerializer extends AbstractTicketSerializer {

    @Override
    public final Object readModel(Kryo kryo, final Input input, final int version) {
        // readTicket consumes the whole entry; nothing follows the shared fields.
        TicketRecord ticketRecord = readTicket(kryo, input, version);
        // The fields are passed in the same order as for the zone-based tickets, except that no
        // zone spec is passed.
        PurchasedRegularTicket ticket = new PurchasedRegularTicket(ticketRecord.ticketClass, ticketRecord.priceType, ticketRecord.special, ticketRecord.getValidFrom(), ticketRecord.getValidTo(), ticketRecord.code, ticketRecord.price, ticketRecord.typeName, ticketRecord.startStation);
        // Set after construction because the constructor does not take them.
        ticket.station = ticketRecord.station;
        ticket.validated = ticketRecord.validated;
        return ticket;
    }

    @Override
    public final void writeModel(Kryo kryo, final Output output, final Object object) {
        // Writes only the shared fields, matching readModel, which reads nothing after them.
        PurchasedRegularTicket ticket = (PurchasedRegularTicket)object;
        writeTicket(kryo, output, ticket);
    }
}
