/*
 * Writes and reads the shared field sequence of a StationTicket through Kryo, so that subclasses
 * can embed a ticket inside their own models. writeTicket always emits the newest layout.
 * readTicket branches on the stored version so it can also accept older layouts. It rebuilds the
 * ticket as a TicketRecord and sets station and validated after construction, because the
 * constructor does not take them.
 */
package com.albedor.android.wemlin.tickets.service.serializer.ticket;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.albedor.android.wemlin.tickets.service.serializer.ModelSerializer;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;
import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.ticket.TicketClass2;
import com.albedor.android.wemlin.tickets.service.ticket.ValidationCode;
import com.albedor.android.wemlin.tickets.service.purchase.StationTicket;

import java.util.Date;

/**
 * Serializes tickets.
 */
public abstract class AbstractTicketSerializer<T> extends ModelSerializer<T> {

    /**
     * Static, so it can be called without a serializer instance. Values sent through
     * writeClassAndObject carry their class in the stream, which lets readTicket rebuild them with
     * readClassAndObject and cast them.
     */
    public static void writeTicket(Kryo kryo, final Output output, StationTicket t) {
        kryo.writeClassAndObject(output, t.ticketClass);
        kryo.writeClassAndObject(output, t.priceType);
        output.writeBoolean(t.special);
        kryo.writeClassAndObject(output, t.getValidFrom());
        kryo.writeClassAndObject(output, t.getValidTo());
        kryo.writeClassAndObject(output, t.code);
        output.writeFloat(t.price);
        output.writeString(t.typeName);
        kryo.writeClassAndObject(output, t.startStation);
        kryo.writeClassAndObject(output, t.station);
        output.writeBoolean(t.validated);
    }

    /**
     * Has to be called on a serializer instance, because TicketRecord is an inner class bound to
     * one. Fields are consumed in the order writeTicket produces them, and version checks skip the
     * fields that older streams lack.
     */
    public final TicketRecord readTicket(Kryo kryo, final Input input, final int version) {
        TicketClass2 ticketClass = (TicketClass2)kryo.readClassAndObject(input);
        PriceType priceType = (PriceType)kryo.readClassAndObject(input);
        boolean isSpecial = input.readBoolean();
        Date validFrom = (Date)kryo.readClassAndObject(input);
        Date validTo = (Date)kryo.readClassAndObject(input);
        ValidationCode code;
        if (version < 3) {
            // older versions stored the code as a list of strings
            int length = input.readInt(true);
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < length; j++) {
                // The separator goes before every string except the first, so no trailing comma
                // appears.
                if (j != 0) {
                    sb.append(",");
                }
                sb.append(input.readString());
            }
            // The strings are joined with commas, so a count of 2 followed by "A" and "B" gives
            // the payload "A,B". Old codes always get the fixed type string given here.
            code = new ValidationCode("inmodo", sb.toString());
        } else {
             code = (ValidationCode)kryo.readClassAndObject(input);
        }
        float price = input.readFloat();
        String typeName = input.readString();
        com.albedor.android.wemlin.tickets.service.station.base.Station2 startStation = (com.albedor.android.wemlin.tickets.service.station.base.Station2)kryo.readClassAndObject(input);
        com.albedor.android.wemlin.tickets.service.station.base.Station2 usedStation = null;
        // The used station exists only from version 2, and older data leaves it null.
        if (version >= 2) {
            usedStation = (com.albedor.android.wemlin.tickets.service.station.base.Station2)kryo.readClassAndObject(input);
        }
        boolean validated = false;
        // The validated flag exists only from version 5, so older tickets read as not validated.
        // Versions 3 and 4 share one layout in this method.
        if (version >= 5) {
            validated = input.readBoolean();
        }
        TicketRecord t = new TicketRecord(ticketClass, priceType, isSpecial, validFrom, validTo, code, price, typeName, startStation);
        t.station = usedStation;
        t.validated = validated;
        return t;
    }

    /**
     * A non-static inner class, so each instance holds a reference to the serializer that created
     * it. It only forwards its arguments to the StationTicket constructor.
     */
    public final class TicketRecord extends StationTicket {
        protected TicketRecord(final TicketClass2 ticketClass, final PriceType priceType, final boolean special, Date validFrom, Date validTo, final ValidationCode code, final float price, final String typeName, Station2 startStation) {
            super(ticketClass, priceType, special, validFrom, validTo, code, price, typeName, startStation);
        }
    }
}
