package com.albedor.android.wemlin.tickets.ui.location;

/**
 * A simple class to store the configuration of the {@link LocationService}. Its fields are final, the configuration is done in only one place.
 */
public final class LocationConfig {
    /**
     * Minimal updateMinTime to get a new location.
     */
    final int updateMinTime = 1000;

    /**
     * Minimal distance to get a new location.
     */
    final int updateMinDistance = 10;

    /**
     * The allowed max time to wait before location updates is stopped.
     */
    final int locationTimeoutMillis = 10000;

    /**
     * All values are fixed in field initializers: 1000 ms and 10 metres between updates, and a 10
     * s timeout.
     */
    public LocationConfig() {
    }
}
