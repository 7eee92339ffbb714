/*
 * Base for screens where the user picks a station. It stores the lat and lon extras it was started
 * with, and returns the tapped or otherwise chosen station to the caller as an OK result before
 * closing.
 */
package com.albedor.android.wemlin.tickets.ui.buy.station;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.albedor.android.wemlin.tickets.service.station.base.Station2;
import com.albedor.android.wemlin.tickets.ui.base.StationAwareActivity;

public abstract class StationSelectionActivity extends StationAwareActivity
		implements AdapterView.OnItemClickListener {

	double lat;
	double lon;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Missing extras default to 0, so lat and lon are 0 when the caller supplied none.
		lat = getIntent().getDoubleExtra("lat", 0);
		lon = getIntent().getDoubleExtra("lon", 0);
	}

	@Override
	public void onItemClick(final AdapterView<?> adapterView, final View view,
                            final int position, final long id) {
		final Station2 station = (Station2) adapterView
				.getItemAtPosition(position);
		returnStation(station);
	}

	protected final void returnStation(final Station2 station) {
		final Intent returnIntent = new Intent();
		returnIntent.putExtra("result_station", station);

		// Copies the caller's tileIndex into the result unchanged, or 0 if it was not supplied.
		final int tileIndex = getIntent().getIntExtra("tileIndex", 0);
		returnIntent.putExtra("tileIndex", tileIndex);
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}
}
