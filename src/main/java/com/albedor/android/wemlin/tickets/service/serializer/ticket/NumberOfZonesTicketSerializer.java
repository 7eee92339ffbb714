/*
 * Kryo model serializer for NumberOfZonesTicket that stores only its zone count as one four-byte
 * int and rebuilds the ticket from it. readModel never looks at the version it receives, so every
 * stream, for example one holding 3, comes back as a ticket built from 3.
 */
package com.albedor.android.wemlin.tickets.service.serializer.ticket;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.albedor.android.wemlin.tickets.service.serializer.ModelSerializer;
import com.albedor.android.wemlin.tickets.service.ticket.NumberOfZonesTicket;

/**
 * Serializes {@link NumberOfZonesTicket}.
 */
public final class NumberOfZonesTicketSerializer extends ModelSerializer {

    @Override
    public final Object readModel(Kryo kryo, final Input input, final int version) {
        // A single int with no version branch. Any layout change here needs a version check on
        // both sides.
        int zones = input.readInt();
        return new NumberOfZonesTicket(zones);
    }

    @Override
    public final void writeModel(Kryo kryo, final Output output, final Object object) {
        // Writes the zone count as one int, the only thing readModel reads back.
        output.writeInt(((NumberOfZonesTicket)object).zones);
    }
}
