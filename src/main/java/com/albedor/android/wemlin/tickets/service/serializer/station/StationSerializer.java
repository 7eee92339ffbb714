/*
 * Converts Station2 objects to and from a Kryo stream as a fixed sequence of fields. writeModel
 * and readModel must list the same fields in the same order, because each field is read back by
 * its position and not by its name.
 */
package com.albedor.android.wemlin.tickets.service.serializer.station;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.albedor.android.wemlin.tickets.service.serializer.ModelSerializer;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;

/**
 * Serializes stations.
 */
public final class StationSerializer extends ModelSerializer {

    @Override
    public final Object readModel(Kryo kryo, final Input input, final int version) {
        String stationId = input.readString();
        String name = input.readString();
        String place = input.readString();
        double latitude = input.readDouble();
        double longitude = input.readDouble();
        String zone = input.readString();
        // The short name exists only from format version 2. For older data nothing is read here,
        // so the next object's bytes are not consumed, and the station gets a null short name.
        String shortName = version >= 2 ? input.readString() : null;
        return new Station2(stationId, name, place, latitude, longitude, zone, shortName);
    }

    @Override
    public final void writeModel(Kryo kryo, final Output output, final Object object) {
        Station2 station = (Station2)object;
        output.writeString(station.stationId);
        output.writeString(station.stationName);
        output.writeString(station.place);
        output.writeDouble(station.latitude);
        output.writeDouble(station.longitude);
        output.writeString(station.zone);
        // Written unconditionally, so output always has the version-2 layout of seven fields.
        output.writeString(station.shortName);
    }
}
