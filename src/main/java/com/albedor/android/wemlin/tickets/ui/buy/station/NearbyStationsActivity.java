/*
 * Shows stations near the device, first using the lat and lon inherited from
 * StationSelectionActivity, then using positions from LocationService after the user taps
 * locate-me. Both searches run on the TaskExecutor, and each result is shown through a new
 * StationListAdapter. Once a result or error arrives, the list's empty view switches from the
 * progress view to the "empty" view. The other-stations button opens StationsActivity for a result
 * under request code 369, and onActivityResult passes a chosen station on through returnStation.
 * onLocationStopped offers the location settings screen at most once per process.
 */
package com.albedor.android.wemlin.tickets.ui.buy.station;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.albedor.android.girders.core.async.task.TaskExecutor;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.station.StationFinder;
import com.albedor.android.wemlin.tickets.service.station.base.NearestStation;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;
import com.albedor.android.wemlin.tickets.ui.base.callback.ResultCallback;
import com.albedor.android.wemlin.tickets.ui.location.LocationConfig;
import com.albedor.android.wemlin.tickets.ui.location.LocationService;
import com.albedor.android.wemlin.tickets.ui.location.LocationServiceListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Displays a list of nearest stations and optionally offers the user the option to see all stations or to reload locations.
 */
public class NearbyStationsActivity extends StationSelectionActivity implements LocationServiceListener {

    /**
     * Built in onCreate with this activity passed as its listener. It is restarted from locate-me
     * and stopped in onDestroy.
     */
    private LocationService locationHelper;
    private ListView listView;
    private Button otherStationsButton;
    private View progressView;

    /**
     * Stores wether the "location is disabled" dialog has been shown to the user within the current application cycle. It is used to avoid opening the
     * dialog more than one time.
     */
    private static boolean locationDialogShown = false;

    // ui
    // ==========================================================================================================================

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        setContentView (R.layout.activity_nearby_stations);

        locationHelper = new LocationService (this, this, new LocationConfig ());

        listView = (ListView) findViewById (R.id.listView);
        listView.setOnItemClickListener (this);

        progressView = findViewById (R.id.list_progress);
        // The progress view starts out as the list's empty view, so it shows while no adapter is
        // set. showEmptyView later swaps in the real empty view.
        progressView.setVisibility (View.VISIBLE);
        listView.setEmptyView (progressView);

        otherStationsButton = (Button) findViewById (R.id.nearby_stations_other_stations_button);
        otherStationsButton.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                Intent intent = new Intent (NearbyStationsActivity.this, StationsActivity.class);
                // 369 is the request code that onActivityResult checks; both places must use the
                // same value.
                startActivityForResult (intent, 369);
            }
        });

        TaskExecutor
                .getInstance()
                .submit (new Callable<List<NearestStation>> () {
                    @Override
                    public List<NearestStation> call () throws Exception {
                        StationFinder stationFinder = TicketsApplication.getInstance().getStationFinder();
                        List<NearestStation> nearestStations = null;

                        // A zero in either coordinate is treated as no position, which gives an
                        // empty list.
                        if (lat != 0 && lon != 0) {
                            // The radius comes from the config key "stationsSearchRadius", unlike
                            // the fixed 500 used in onLocationFound.
                            int radius = TicketsApplication.getInstance ().getConfig ().getInt ("stationsSearchRadius");

                            List<Station2> allStations = NearbyStationsActivity.this.loadStations ();
                            if (allStations != null) {
                                nearestStations = stationFinder.findNearby(allStations, lat, lon, radius);
                            }
                        }

                        // send empty list if nothing found
                        if (nearestStations == null) {
                            // Returning an empty list instead of null lets the callback build an
                            // adapter without a null check.
                            nearestStations = new ArrayList<NearestStation> (0);
                        }

                        return nearestStations;
                    }
                })
                .addCallback (new ResultCallback<List<NearestStation>> (this) {
                    @Override
                    public void onResult (List<NearestStation> result) {
                        // Hiding the progress view and calling showEmptyView before setting the
                        // adapter makes an empty result show the "empty" view rather than a
                        // spinner.
                        progressView.setVisibility (View.GONE);
                        showEmptyView ();

                        StationListAdapter adapter = new StationListAdapter (NearbyStationsActivity.this, result, true);
                        listView.setAdapter (adapter);
                    }

                    @Override
                    public void onError (Throwable error) {
                        progressView.setVisibility (View.GONE);
                        showEmptyView ();

                        // On error no adapter is set, so only the empty view remains behind the
                        // error.
                        showError (null, "Error loading nearby stations", error);
                    }
                });
    }

    /**
     * Shared by the initial-load and locate-me paths. It makes list_empty visible and registers
     * it, so the ListView shows it whenever the adapter has no items.
     */
    protected final void showEmptyView () {
        View emptyView = findViewById (R.id.list_empty);
        emptyView.setVisibility (View.VISIBLE);
        listView.setEmptyView (emptyView);
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult (requestCode, resultCode, data);

        // Only RESULT_OK under code 369 is handled. Any other result leaves this screen open with
        // its current list.
        if (resultCode == Activity.RESULT_OK && requestCode == 369) {
            Station2 station = (Station2) data.getSerializableExtra ("result_station");
            returnStation (station);
        }
    }

    // menu
    // ==========================================================================================================================

    @Override public boolean onCreateOptionsMenu (Menu menu) {
        getMenuInflater ().inflate (R.menu.nearby_stations, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected (MenuItem item) {
        boolean result = true;
        if (item.getItemId () == R.id.action_locate_me) {
            // stop first to cancel previous location searches
            locationHelper.stop ();
            locationHelper.start ();

            // in case we already have a location we can use, send it to the listener.
            Location location = locationHelper.location;
            if (location != null) {
                onLocationFound (location);
            }
        } else {
            result = super.onOptionsItemSelected (item);
        }

        return result;
    }

    @Override
    protected void onDestroy () {
        super.onDestroy ();
        // Updates started by locate-me end with the screen.
        locationHelper.stop ();
    }

    // ui event handler
    // ==========================================================================================================================

    @Override
    public final void onLocationFound (final Location location) {
        // Each call starts a separate search, and each result replaces the adapter. With several
        // searches in flight, whichever finishes last stays on screen.
        TaskExecutor
                .getInstance()
                .submit (new Callable<List<NearestStation>> () {
                    @Override
                    public List<NearestStation> call () throws Exception {
                        TicketsApplication application = TicketsApplication.getInstance ();
                        // Searches the application's station list rather than loadStations(),
                        // within a fixed radius of 500 around the reported position.
                        return application
                                .getStationFinder()
                                .findNearby(application.getStationList().stations, location.getLatitude(), location.getLongitude(), 500);
                    }
                })
                .addCallback (new ResultCallback<List<NearestStation>> (this) {
                    @Override
                    public void onResult (List<NearestStation> result) {
                        showEmptyView ();

                        StationListAdapter adapter = new StationListAdapter (NearbyStationsActivity.this, result, true);
                        listView.setAdapter (adapter);
                    }

                    @Override
                    public void onError (Throwable error) {
                        // On failure the previously shown list stays in place.
                        showError (null, "Error loading stations", error);
                    }
                });
    }

    @Override
    public final void onLocationStopped () {
        // show dialog only if it hasn't been shown before in this session
        if (!locationDialogShown) {
            try {
                // The flag is set before the dialog is built, so a dialog that fails to show
                // (caught below) is not tried again in this process.
                locationDialogShown = true;

                new AlertDialog.Builder (this)
                        .setTitle (getString (R.string.location_services_are_disabled))
                        .setMessage (getString (R.string.please_enable_location_services))
                        .setPositiveButton (getString (R.string.settings), new DialogInterface.OnClickListener () {
                            @Override
                            public void onClick (DialogInterface dialog, int which) {
                                // Opens the system location source settings by action string; this
                                // screen stays underneath it.
                                Intent intent = new Intent ("android.settings.LOCATION_SOURCE_SETTINGS");
                                startActivity (intent);
                            }
                        })
                        .setNegativeButton (getString (R.string.cancel), new DialogInterface.OnClickListener () {
                            @Override
                            public void onClick (DialogInterface dialog, int which) {
                                dialog.dismiss ();
                            }
                        })
                        .show ();
            } catch (RuntimeException e) {
                // Dialog failures are only logged and are otherwise ignored.
                Log.e (NearbyStationsActivity.class.getSimpleName (), "Error showing message", e);
            }
        }
    }

}
