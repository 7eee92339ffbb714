/*
 * Keeps the start station shown on screen in step with the user's position or choice. A
 * LocationService held here supplies the current fix, which either opens a station picker activity
 * for a result or feeds a background search for the nearest station. Picked and found stations
 * both land in TicketsApplication.stationCache, and stationPickedByHand stops later searches from
 * replacing a hand-picked one. Every update then goes through updateStationView, which toggles the
 * found and not-found holders. startLocationService has to run before startStationActivity or
 * requestNearestStation, because the first reads locationService without a null check.
 */
package com.albedor.android.wemlin.tickets.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.util.concurrent.FutureCallback;
import com.albedor.android.girders.core.async.task.TaskExecutor;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.station.StationFinder;
import com.albedor.android.wemlin.tickets.service.station.base.NearestStation;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;
import com.albedor.android.wemlin.tickets.ui.buy.station.NearbyStationsActivity;
import com.albedor.android.wemlin.tickets.ui.buy.station.StationsActivity;
import com.albedor.android.wemlin.tickets.ui.buy.station.StationsWithinReachActivity;
import com.albedor.android.wemlin.tickets.ui.location.LocationConfig;
import com.albedor.android.wemlin.tickets.ui.location.LocationService;
import com.albedor.android.wemlin.tickets.ui.location.LocationServiceListener;

import java.util.List;
import java.util.concurrent.Callable;

public final class StartStationController {

	/**
	 * Null until startLocationService runs; requestNearestStation and stopLocationService then do
	 * nothing, while startStationActivity throws a NullPointerException.
	 */
	public LocationService locationService;

	public final void startLocationService(Activity activity, LocationServiceListener locationListener) {
		locationService = new LocationService(activity, locationListener, new LocationConfig());
	}

	/** Binds the start station buttons to the station selection and refreshes the view. */
	public final void bindStationButtons(final Fragment fragment, View view) {
		// One listener serves both buttons and always opens the regular picker, never the
		// within-reach one.
		View.OnClickListener l = new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				TicketsApplication.getInstance().getStartStationController().openStationPicker(fragment, false);
			}
		};

		Button startStationChangeButton = (Button) view.findViewById(R.id.startStationChangeButton);
		startStationChangeButton.setOnClickListener(l);

		Button startStationSelectButton = (Button) view.findViewById(R.id.startStationSelectButton);
		startStationSelectButton.setOnClickListener(l);

		// Shows whatever station is already cached as soon as the buttons are bound.
		refreshStationView(fragment, view);
	}

	public final void requestNearestStation(Fragment fragment, FutureCallback<Station2> afterLoadCallback) {
		// Without a started service nothing happens and afterLoadCallback is never called.
		if (locationService != null) {
			locationService.stop();
			locationService.start();
			// Uses the location the service holds at this moment; if it is null,
			// findNearestStation returns without calling afterLoadCallback.
			findNearestStation(fragment, locationService.location, afterLoadCallback);
		}
	}

	public final void stopLocationService() {
		if (locationService != null) {
			locationService.stop();
		}
	}

	/**
	 * Callback to be invoked upon receiving station data from the activity.
	 */
	public final void handleSelectedStation(Fragment fragment, Intent data, Runnable selectionFinishedCallback) {
		// Retrieve station.
		Station2 station = (Station2) data.getSerializableExtra("result_station");
		// A hand-picked station replaces the cached one. Setting stationPickedByHand makes both
		// nearest-station searches return early, so they no longer overwrite this choice.
		TicketsApplication.getInstance().stationCache = station;
		TicketsApplication.getInstance().stationPickedByHand = true;
		// A null view makes refreshStationView fall back to the fragment's root view.
		refreshStationView(fragment, null);
		if (selectionFinishedCallback != null) {
			FragmentActivity activity = fragment.getActivity();
			// The callback runs only while the hosting activity is attached and not finishing;
			// otherwise it is dropped.
			if (activity != null && !activity.isFinishing()) {
				activity.runOnUiThread(selectionFinishedCallback);
			}
		}
	}

	/**
	 * The activity's counterpart of handleSelectedStation: takes the picked station from the
	 * result and shows it in the view.
	 */
	public final void updateStationFromIntent(Activity activity, Intent data, View view) {
		TicketsApplication.getInstance().stationCache = (Station2) data.getSerializableExtra("result_station");
		TicketsApplication.getInstance().stationPickedByHand = true;
		// Unlike the fragment variant, the caller passes the view directly and no completion
		// callback runs.
		updateStationView(activity, view);
	}

	/**
	 * Starts the station activity for a result.
	 */
	public final void openStationPicker(Fragment fragment, boolean startStationsWithinReachActivity) {
		Activity activity = fragment.getActivity();
		startStationActivity(activity, fragment, startStationsWithinReachActivity);
	}

	/** Starts the station selection activity. */
	final void startStationActivity(Activity activity, Fragment fragment, boolean startStationsWithinReachActivity) {
		Class<?> cls;
		// Picker choice: the within-reach flag wins; otherwise a location-enabled service gives
		// the nearby list, else the plain station list.
		if (startStationsWithinReachActivity) {
			cls = StationsWithinReachActivity.class;
		} else {
			cls = locationService.isLocationEnabled() ? NearbyStationsActivity.class
					: StationsActivity.class;
		}
		Intent intent = new Intent(activity, cls);
		Location loc = locationService.location;
		// Coordinates are added only when the service has a fix, so the picker must cope with
		// missing lat and lon extras.
		if (loc != null) {
			intent.putExtra("lat", loc.getLatitude());
			intent.putExtra("lon", loc.getLongitude());
		}
		// Request codes let onActivityResult tell the pickers apart: 345 for the regular ones, 589
		// for within reach. For example, openStationPicker(fragment, true) starts
		// StationsWithinReachActivity with show_stations_within_reach set and code 589.
		int code = 345;
		if (startStationsWithinReachActivity) {
			intent.putExtra("show_stations_within_reach", true);
			code = 589;
		}
		// Starting from the fragment routes the result to the fragment's onActivityResult instead
		// of the activity's.
		if (fragment != null) {
			fragment.startActivityForResult(intent, code);
		} else {
			activity.startActivityForResult(intent, code);
		}
	}

	/** Refreshes the views where the selected start station is shown. */
	final void refreshStationView(Fragment fragment, View view) {
		Activity activity = fragment.getActivity();
		// After the fragment's view is destroyed getView returns null, and updateStationView then
		// does nothing.
		view = view != null ? view : fragment.getView();
		updateStationView(activity, view);
	}

	/**
	 * Updates UI with a selected station.
	 */
	public final void updateStationView(Activity activity, View view) {
		// Skips the update when the activity is gone or finishing, or when there is no view.
		if (activity != null && !activity.isFinishing() && view != null) {
			final View stationFoundHolder = view.findViewById(R.id.startStationStationFoundHolder);
			final View stationNotFound = view.findViewById(R.id.startStationStationNotFoundHolder);
			final TextView stationNameTextView = (TextView) view.findViewById(R.id.startStationName);
			final TextView stationZoneTextView = (TextView) view.findViewById(R.id.startStationPlace);

			// Name and zone are computed here and copied into final locals so the posted Runnable
			// sees values fixed at call time. The zone label is the zone string resource, a space,
			// then the station's zone.
			final Station2 station = TicketsApplication.getInstance().stationCache;
			String displayName = null;
			String zone = null;
			if (station != null) {
				displayName = station.getDisplayName();
				zone = activity.getString(R.string.zone) + " " + station.zone;
			}
			final String finalStationName = displayName;
			final String finalZone = zone;
			// runOnUiThread runs the block at once on the UI thread and posts it from any other
			// thread, so background callbacks can call this method.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (station != null) {
						stationFoundHolder.setVisibility(View.VISIBLE);
						stationNotFound.setVisibility(View.GONE);
					} else {
						stationFoundHolder.setVisibility(View.GONE);
						stationNotFound.setVisibility(View.VISIBLE);
					}
					stationNameTextView.setText(finalStationName);
					stationZoneTextView.setText(finalZone);
					// With no station the zone is null, so the zone line is hidden rather than
					// left empty.
					stationZoneTextView.setVisibility(finalZone == null ? View.GONE : View.VISIBLE);
				}
			});
		}
	}

	/**
	 * Finds the nearest station and saves it to cache.
	 */
	public final void findNearestStation(final Fragment fragment, final Location location, final FutureCallback<Station2> afterLoadCallback) {

		// Skipped after a manual selection (stationPickedByHand) or without a location. In both cases the
		// callback is never called.
		if (!TicketsApplication.getInstance().stationPickedByHand) {

			if (location != null) {
				// Get all stations.
				final Callable<List<Station2>> backgroundTask = new Callable<List<Station2>>() {

					@Override
					public List<Station2> call() throws Exception {
						return TicketsApplication.getInstance().getStationList().stations;
					}

				};
				// The station list is loaded on TaskExecutor's worker; only updateStationView
				// switches to the UI thread.
				TaskExecutor.getInstance().submit(backgroundTask).addCallback(new FutureCallback<List<Station2>>() {

					@Override
					public void onSuccess(List<Station2> stations) {
						// A null list changes nothing: the cache stays, the view is not refreshed
						// and afterLoadCallback is not called.
						if (stations != null) {
							int radius = TicketsApplication.getInstance().getConfig().getInt("stationsSearchRadius");
							StationFinder finder = new StationFinder(TicketsApplication.getInstance().getLogger());
							List<NearestStation> nearest = finder.findNearby(stations, location.getLatitude(), location.getLongitude(),
									radius);
							// The first entry of findNearby's result is taken as the nearest; an
							// empty result stores null, so the not-found holder is shown.
							NearestStation nearestStation = nearest.isEmpty() ? null : nearest.get(0);
							// Overwrites the cache even with null, since a hand-picked station
							// already made this method return early.
							TicketsApplication.getInstance().stationCache = nearestStation;
							refreshStationView(fragment, null);
							if (afterLoadCallback != null) {
								afterLoadCallback.onSuccess(nearestStation);
							}
						}
					}

					@Override
					public void onFailure(Throwable e) {
						// On failure the cache is left as it was, the view is redrawn with it and
						// the error is passed on to afterLoadCallback.
						Log.e("LocationManager", "Error loading stations.", e);
						refreshStationView(fragment, null);
						if (afterLoadCallback != null) {
							afterLoadCallback.onFailure(e);
						}
					}

				});
			}

		}

	}

	/**
	 * Same search as findNearestStation for a plain activity, with no completion callback; the
	 * result is shown in the activity's startStationHolder.
	 */
	public final void findNearestStationForActivity(final Activity activity, final Location location) {

		if (!TicketsApplication.getInstance().stationPickedByHand) {

			if (location != null) {

				// Get all stations.
				final Callable<List<Station2>> backgroundTask = new Callable<List<Station2>>() {

					@Override
					public List<Station2> call() throws Exception {
						return TicketsApplication.getInstance().getStationList().stations;
					}

				};

				TaskExecutor.getInstance().submit(backgroundTask).addCallback(new FutureCallback<List<Station2>>() {

					@Override
					public void onSuccess(List<Station2> stations) {
						if (stations != null) {
							int radius = TicketsApplication.getInstance().getConfig().getInt("stationsSearchRadius");
							StationFinder finder = new StationFinder(TicketsApplication.getInstance().getLogger());
							List<NearestStation> nearest = finder.findNearby(stations, location.getLatitude(), location.getLongitude(), radius);
							NearestStation nearestStation = nearest.isEmpty() ? null : nearest.get(0);
							TicketsApplication.getInstance().stationCache = nearestStation;
							// If the activity's layout has no startStationHolder, findViewById
							// returns null and the view update is skipped.
							updateStationView(activity, activity.findViewById(R.id.startStationHolder));
						}
					}

					@Override
					public void onFailure(Throwable e) {
						Log.e("LocationManager", "Error loading stations.", e);
						updateStationView(activity, activity.findViewById(R.id.startStationHolder));
					}

				});
			}

		}

	}

}
