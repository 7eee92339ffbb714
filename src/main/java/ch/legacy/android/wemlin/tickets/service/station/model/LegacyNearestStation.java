/*
 * Extends the stored station with one int distance, in a unit not stated here.
 */
package ch.legacy.android.wemlin.tickets.service.station.model;

/** A station with its distance, as the app's first versions stored it. */
public class LegacyNearestStation extends LegacyStation {
    public int distance;
}
