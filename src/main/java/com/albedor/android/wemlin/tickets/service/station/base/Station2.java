/*
 * A station value holding id, name, place, coordinates, zone and an optional short name. Stations
 * sort by name, compare equal and hash by id alone, and report the constant serializer model
 * version 2. Only shortName can change after construction.
 */
package com.albedor.android.wemlin.tickets.service.station.base;

import com.albedor.android.wemlin.tickets.service.serializer.SerializableModel;

import java.io.Serializable;

public class Station2 implements SerializableModel, Serializable, Comparable{
    public final String stationId;
    public final String stationName;
    public final String place;
    public final double latitude;
    public final double longitude;
    public final String zone;
    /**
     * Stays null when the six-argument constructor is used.
     */
    public String shortName = null;

    /**
     * Orders by stationName alone through String.compareTo; the cast throws ClassCastException for
     * any other type, and a null name throws NullPointerException.
     */
    public int compareTo(final Object station) {
        final Station2 other = (Station2) station;
        return this.stationName.compareTo(other.stationName);
    }

    public Station2(final String id, final String name, final String place, final double latitude, final double longitude, final String zone) {
        this(id, name, place, latitude, longitude, zone, null);
    }

    public Station2(final String id, final String name, final String place, final double latitude, final double longitude, final String zone, final String shortName) {
        this.stationId = id;
        this.stationName = name;
        this.place = place;
        this.latitude = latitude;
        this.longitude = longitude;
        this.zone = zone;
        this.shortName = shortName;
    }

    /**
     * Drops the place when it equals the name: place "Town" with name "Town" gives "Town", while
     * place "Town" with name "Main Square" gives "Town, Main Square".
     */
    public final String getDisplayName() {
        if (this.stationName.equals(this.place)) {
            return this.stationName;
        }
        return this.place + ", " + this.stationName;
    }

    public String toString() {
        return "Station{id='" + this.stationId + "'" +
                ", name='" + this.stationName + "'" +
                ", place='" + this.place + "'" +
                ", latitude=" + this.latitude +
                ", longitude=" + this.longitude +
                ", zone='" + this.zone + "'}";
    }

    /**
     * Only stationId decides equality, so two stations with the same id but different names or
     * coordinates are equal; null and non-Station2 objects give false.
     */
    public boolean equals(Object obj) {
        if (obj instanceof Station2) {
            return ((Station2) obj).stationId.equals(stationId);
        }
        return false;
    }

    public int hashCode() {
        // consistent with equals, which compares the station ids
        return stationId != null ? stationId.hashCode() : 0;
    }

    @Override
    public final int getModelVersion() {
        return 2;
    }
}
