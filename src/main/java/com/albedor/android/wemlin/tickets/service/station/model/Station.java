/*
 * An immutable station of the older data model whose identity is its id alone: equals and hashCode
 * look only at id, so two stations with the same id but different names or coordinates are equal.
 * It implements Serializable, so its fields are what Java serialization writes.
 */
package com.albedor.android.wemlin.tickets.service.station.model;

import java.io.Serializable;

/** A station of the v1.x data model. */
public class Station implements Serializable {

    private final String id;
    private final String name;
    private final String place;
    private final double latitude;
    private final double longitude;
    private final String zone;

    public Station(String id, String name, String place, double latitude, double longitude, String zone) {
        this.id = id;
        this.name = name;
        this.place = place;
        this.latitude = latitude;
        this.longitude = longitude;
        this.zone = zone;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPlace() {
        return place;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getZone() {
        return zone;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which agrees with equals, where two null ids are equal.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Subclasses pass the instanceof test, so a subclass with the same id is equal to a plain
        // Station.
        return obj instanceof Station && (id == null ? ((Station) obj).id == null : id.equals(((Station) obj).id));
    }

    @Override
    public String toString() {
        // The coordinates and zone are left out of this string.
        return "Station{id=" + id + ", name=" + name + ", place=" + place + '}';
    }
}
