/*
 * Wraps LocationManager to report the best available position to a LocationServiceListener. start
 * seeds the state with the better of the last known GPS and network fixes, then subscribes to both
 * providers and arms a timeout. Every fix, whether seeded or live, goes through handleLocation,
 * which keeps only fixes that LocationUtils rates better than the current one and notifies the
 * listener when the coordinates change. stop unsubscribes, and the timeout calls it when no live
 * fix has arrived.
 */
package com.albedor.android.wemlin.tickets.ui.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.albedor.android.girders.location.LocationUtils;

public final class LocationService
        implements LocationListener {
    private final int updateMinDistance;
    private final int updateMinTime;
    private final int timeoutMillis;

    /**
     * Bound to the Looper of the constructing thread, where the timeout also runs.
     */
    private final Handler handler = new Handler();
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public final void run() {
            // After the timeout, updates continue only if a live fix has replaced the last known
            // one; the listener is not told here that updates stopped.
            if (location == null) {
                //no location was found, stop the location service.
                stop();
            } else if (usingLastKnown) {
                //a better location was not found then we stop the service as well.
                stop();
            }
        }
    };

    private final Activity activity;
    private final LocationServiceListener listener;
    public Location location = null;
    private boolean usingLastKnown = true; //whether the current location is a last known location.

    private Location lastNotifiedLocation = null;
    private LocationManager locationManager;
    private double latitudeOffset = 0;
    private double longitudeOffset = 0;

    private LocationService(final Activity activity, final LocationServiceListener listener, final int updateMinTime, final int updateMinDistance, final int timeoutMillis) {
        this.activity = activity;
        this.listener = listener;
        this.updateMinTime = updateMinTime;
        this.updateMinDistance = updateMinDistance;
        this.timeoutMillis = timeoutMillis;

        // If the system service lookup fails, locationManager stays null and both start and stop
        // do nothing.
        try {
            locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        } catch (RuntimeException e) {
            Log.e("LocationService", "Error initializing the location manager", e);
        }
    }

    public LocationService(final Activity activity, final LocationServiceListener listener, final LocationConfig locationConfig) {
        this(activity, listener, locationConfig.updateMinTime, locationConfig.updateMinDistance, locationConfig.locationTimeoutMillis);
    }

    public final void start() {
        if (locationManager != null) {
            final Location lastKnownGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            final Location lastKnownNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            final Location lastKnownLocation;
            if (LocationUtils.isBetterLocation(lastKnownNetwork, lastKnownGPS)) {
                lastKnownLocation = lastKnownNetwork;
            } else {
                lastKnownLocation = lastKnownGPS;
            }
            handleLocation(lastKnownLocation, true);
            // The last known fix is delivered even when location is switched off; in that case the
            // listener then gets onLocationStopped instead of live updates.
            if (isLocationEnabled()) {
                requestProviderUpdates(LocationManager.NETWORK_PROVIDER, updateMinTime, updateMinDistance);
                requestProviderUpdates(LocationManager.GPS_PROVIDER, updateMinTime, updateMinDistance);

                // A timeout of zero or less keeps updates running until stop is called;
                // LocationConfig supplies 10000 ms.
                if (timeoutMillis > 0) {
                    handler.postDelayed(timeoutRunnable, timeoutMillis);
                }
            } else {
                listener.onLocationStopped();
            }
        }
    }

    private boolean requestProviderUpdates(final String providerName, final int minTime, final int minDistance) {
        boolean isEnabled = false;
        // Runtime failures, such as a missing location permission, are logged, so one provider
        // failing does not stop the other from being requested.
        try {
            isEnabled = locationManager.isProviderEnabled(providerName);
            if (isEnabled) {
                locationManager.requestLocationUpdates(providerName, minTime, minDistance, this);
            }
        } catch (RuntimeException ex) {
            Log.e("LocationService", "Error listening for location updates for provider " + providerName, ex);
        }
        return isEnabled;
    }

    public final boolean isLocationEnabled() {
        try {
            // From KitKat the LOCATION_MODE setting is read; older versions count location as on
            // when the allowed-providers string is non-empty.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE)
                        != Settings.Secure.LOCATION_MODE_OFF;
            } else {
                return !TextUtils.isEmpty(Settings.Secure.getString(activity.getContentResolver(),
                        Settings.Secure.LOCATION_PROVIDERS_ALLOWED));
            }
        } catch (Settings.SettingNotFoundException e) {
            // An unreadable setting is treated as enabled, so updates are still requested.
            return true;
        }
    }

    public final void stop() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    public final void onLocationChanged(final Location location) {
        if (location != null) handleLocation(location, false);
    }

    public final void onProviderDisabled(final String s) {

    }

    public final void onProviderEnabled(final String s) {

    }

    public final void onStatusChanged(final String s, final int i, final Bundle bundle) {

    }

    private void handleLocation(final Location newLocation, final boolean isLastKnown) {
        if (newLocation != null) {
            final StringBuilder logStr = new StringBuilder();
            logStr.append("Received ");
            if (isLastKnown) {
                logStr.append("last known location");
            } else {
                logStr.append("new location");
            }
            if (latitudeOffset != 0 || longitudeOffset != 0) {
                newLocation.setLatitude(newLocation.getLatitude() + latitudeOffset);
                newLocation.setLongitude(newLocation.getLongitude() - longitudeOffset);
            }
            // Fixes not rated better than the current one are dropped without notifying the
            // listener.
            if (LocationUtils.isBetterLocation(newLocation, location)) {
                location = newLocation;
                // Records whether the kept fix came from the cache; both the timeout and the
                // notify rule below read this flag.
                usingLastKnown = isLastKnown;
                if (location != null) {
                    final double latitude = location.getLatitude();
                    final double longitude = location.getLongitude();
                    // Only live fixes become lastNotifiedLocation. With each fix rated better, a
                    // last known fix at 47.0, 8.0 is reported, a later live fix at the same
                    // coordinates is reported again, but a second live fix at 47.0, 8.0 is not.
                    if (lastNotifiedLocation == null
                            || lastNotifiedLocation.getLatitude() != latitude
                            || lastNotifiedLocation.getLongitude() != longitude) {
                        if (!usingLastKnown) {
                            lastNotifiedLocation = location;
                        }
                        listener.onLocationFound(location);
                    }
                }
            }
        }
    }
}
