/*
 * Lets an activity pick a start station and a destination, then opens the order overview for a
 * ticket that a subclass builds. bindStationButtons wires the start-station buttons and the
 * destination button. The destination button opens StationsWithinReachActivity with request code
 * 589, and the activity forwards its results to onStationResult. A start-station result is stored
 * as the application-wide startStation and enables the destination button. A destination result
 * calls createOrderTicket and isDirectOrder and passes both to FavoritesFlowManager. The location
 * methods feed positions to the shared StartStationController.
 */
package com.albedor.android.wemlin.tickets.ui.buy;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.Button;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;
import com.albedor.android.wemlin.tickets.service.order.AbstractTicket;
import com.albedor.android.wemlin.tickets.ui.base.StartStationController;
import com.albedor.android.wemlin.tickets.ui.base.StartStationClickListener;
import com.albedor.android.wemlin.tickets.ui.buy.favorite.FavoritesFlowManager;
import com.albedor.android.wemlin.tickets.ui.buy.station.StationsWithinReachActivity;

/** 
 * Handles choosing of the start and destination stations for a zone ticket
 * and starts the order once a destination is chosen.
 */
public abstract class BuyStationHandler {

	/**
	 * Package-visible; the hosting activity reads its locationService directly.
	 */
	final StartStationController stationManager;
	/**
	 * Assigned in bindStationButtons, which therefore has to run before onStationResult handles a
	 * start-station result.
	 */
	private Button chooseDestinationButton;
	private final boolean refreshOnCancel;
	/**
	 * Set only when a start station comes back through onStationResult; without it
	 * clearPendingStation clears nothing.
	 */
	private boolean startStationChanged;

	public BuyStationHandler(StartStationController stateService, boolean refreshOnCancel) {
		this.stationManager = stateService != null ? stateService : TicketsApplication.getInstance().getStartStationController();
		this.refreshOnCancel = refreshOnCancel;
	}
	
	public final void bindStationButtons(final Activity activity) {
		StartStationClickListener clickListener = new StartStationClickListener(stationManager, activity);
		final Button changeStationButton = (Button) activity.findViewById(R.id.startStationChangeButton);
		final Button selectStationButton = (Button) activity
				.findViewById(R.id.startStationSelectButton);
		changeStationButton.setOnClickListener(clickListener);
		selectStationButton.setOnClickListener(clickListener);
		
		stationManager.updateStationView(activity, activity.findViewById(R.id.startStationHolder));
		
		this.chooseDestinationButton = (Button) activity.findViewById(R.id.mfkDestinationChooseDestination);
		// No destination can be chosen until a start station exists, since the order ticket is
		// built from that station.
		chooseDestinationButton.setEnabled(TicketsApplication.getInstance().startStation != null);
		chooseDestinationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, StationsWithinReachActivity.class);
				intent.putExtra("show_stations_within_reach", true);
				activity.startActivityForResult(intent, 589);
			}
		});
	}
	
	protected abstract AbstractTicket createOrderTicket();

	
	/**
	 * Restarts the location service and searches again from its stored location. Does nothing when
	 * the controller has no location service.
	 */
	protected final void refreshStationState(Activity activity) {
		if (stationManager.locationService != null) {
			stationManager.locationService.stop();
			stationManager.locationService.start();
			stationManager.findNearestStationForActivity(activity, stationManager.locationService.location);
		}
	}
	
	protected abstract boolean isDirectOrder();
	
	public final void onStationResult(Activity activity, int requestCode, Intent data) {
		if (data != null) {
			if (requestCode == 345) {
				// select start station
				stationManager.updateStationFromIntent(activity, data, activity.findViewById(R.id.startStationHolder));
				Station2 startStation = (Station2) data.getSerializableExtra("result_station");
				// The chosen station becomes the application-wide start station that
				// createOrderTicket reads later.
				TicketsApplication.getInstance().startStation = startStation;
				TicketsApplication.getInstance().startStationSelected = true;
				startStationChanged = true;
				chooseDestinationButton.setEnabled(TicketsApplication.getInstance().startStation != null);
			} else if (requestCode == 589) {
				// select end station
				Station2 endStation = (Station2) data.getSerializableExtra("result_station");
				// A result without a station is ignored, so no order starts.
				if (endStation != null) {
					AbstractTicket ticket = createOrderTicket();
					FavoritesFlowManager.startOrderOverview(activity, ticket, endStation, false, isDirectOrder());
				}
			}
		}	
	}

	public final void clearPendingStation() {
		// All three must hold: a start station was selected, the subclass asked for a refresh on
		// cancel, and this handler changed the station.
		if (TicketsApplication.getInstance().startStationSelected && refreshOnCancel && startStationChanged) {
			TicketsApplication.getInstance().startStationSelected = false;
			TicketsApplication.getInstance().startStation = null;
		}
	}

	public final void updateLocation(Activity activity, Location location) {
		stationManager.findNearestStationForActivity(activity, location);	
	}
}
