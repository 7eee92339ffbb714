/*
 * Fetches the station list for subclasses. On an HTTP failure it shows the error through showError
 * on the UI thread and returns null.
 */
package com.albedor.android.wemlin.tickets.ui.base;

import java.util.List;

import com.albedor.android.girders.core.network.http.error.HttpFailureException;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;

public abstract class StationAwareActivity extends BaseActivity {
	
	public final List<Station2> loadStations() {
		List<Station2> stations = null;
		try {
			stations = TicketsApplication.getInstance().getStationList().stations;
		} catch (final HttpFailureException e) {
			// Posting to the UI thread lets loadStations be called off the main thread while the
			// error dialog is still shown on it.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showError(null, "Error loading stations", e);
				}
			});
		}
		return stations;
	}

}
