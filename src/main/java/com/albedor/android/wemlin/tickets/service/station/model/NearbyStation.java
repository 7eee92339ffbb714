/*
 * A Station that also carries a distance, built either from raw fields or by copying another
 * Station's fields; equals and hashCode defer to Station, so distance takes no part in them.
 */
package com.albedor.android.wemlin.tickets.service.station.model;

public class NearbyStation extends Station {

    private final int distance;

    public NearbyStation(String id, String name, String place, double latitude, double longitude, int distance,
                         String zone) {
        super(id, name, place, latitude, longitude, zone);
        this.distance = distance;
    }

    public NearbyStation(Station station, int distance) {
        super(station.getId(), station.getName(), station.getPlace(), station.getLatitude(), station.getLongitude(), station.getZone());
        this.distance = distance;
    }

    public int hashCode() {
        return super.hashCode();
    }

    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    public int getDistance() {
        return distance;
    }

}
