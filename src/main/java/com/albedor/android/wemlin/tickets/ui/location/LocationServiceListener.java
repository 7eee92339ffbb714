package com.albedor.android.wemlin.tickets.ui.location;

import android.location.Location;

/**
 * A convenience listener interface to receive location found and also location services stop events.
 */
public interface LocationServiceListener {

    /**
     * Called for each improved location, including a cached last known one.
     */
    void onLocationFound(Location location);

    /**
     * LocationService calls this only when location is disabled at start, not after a timeout.
     */
    void onLocationStopped();
}
