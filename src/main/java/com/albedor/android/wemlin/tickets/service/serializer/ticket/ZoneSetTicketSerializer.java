/*
 * Stores a zone set ticket as its zone set joined with semicolons into one string, then the
 * display zone count as a nullable Integer. Reading parses that string back with ZoneSet.parse,
 * reads the count, and ignores the version.
 */
package com.albedor.android.wemlin.tickets.service.serializer.ticket;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.albedor.android.wemlin.tickets.service.Logger;
import com.albedor.android.wemlin.tickets.service.serializer.ModelSerializer;
import com.albedor.android.wemlin.tickets.service.ticket.ZoneSet;
import com.albedor.android.wemlin.tickets.service.ticket.ZoneSetTicket;

/**
 * Serializes zone set tickets.
 */
public final class ZoneSetTicketSerializer extends ModelSerializer {

    private final Logger log;

    public ZoneSetTicketSerializer(final Logger log) {
        this.log = log;
    }

    @Override
    public final Object readModel(Kryo kryo, final Input input, final int version) {
        // Named ticketType, but it holds the joined zone string that writeModel writes.
        String ticketType = input.readString();
        // The zone set is stored as a joined string, so parse must accept the ";" form that
        // writeModel produces.
        ZoneSet zoneSet = ZoneSet.parse(ticketType);

        // The count may be null. readObjectOrNull pairs with writeObjectOrNull and reads its null
        // marker first.
        Integer displayZoneCount = kryo.readObjectOrNull(input, Integer.class);
        // displayZoneCount may be null here when null was written.
        return new ZoneSetTicket(zoneSet, displayZoneCount);
    }

    @Override
    public final void writeModel(Kryo kryo, final Output output, final Object object) {
        ZoneSetTicket ticket = (ZoneSetTicket)object;
        // The separator must match what ZoneSet.parse splits on, or a reload gives a different
        // zone set.
        output.writeString(ticket.zoneSet.join(";"));

        // The class is given here, so no class id is written, and readModel must name
        // Integer.class in the same way.
        kryo.writeObjectOrNull(output, ticket.getDisplayZoneCount(), Integer.class);
    }
}
