/*
 * A serializable record of a station's id, name, place, coordinates and zone, with public fields
 * and no logic.
 */
package ch.legacy.android.wemlin.tickets.service.station.model;

import java.io.Serializable;

/** A station as the app's first versions stored it. */
public class LegacyStation implements Serializable {
    public String id;
    public String name;
    public String place;
    public double latitude;
    public double longitude;
    public String zone;
}
