/*
 * A station copied field by field from a Station2, together with a distance in metres that is kept
 * as given.
 */
package com.albedor.android.wemlin.tickets.service.station.base;

/** A station with its distance from where the search was made. */
public final class NearestStation extends Station2 {

    /** In metres. */
    public final int distance;

    public NearestStation(Station2 station, int distance) {
        super(station.stationId, station.stationName, station.place, station.latitude, station.longitude,
                station.zone, station.shortName);
        // The distance is not checked, so any int, negative ones included, is stored.
        this.distance = distance;
    }
}
