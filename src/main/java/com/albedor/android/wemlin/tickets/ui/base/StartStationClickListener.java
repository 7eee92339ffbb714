/*
 * Clicks open the station selection through the application-wide controller rather than the stored
 * one, passing no fragment.
 */
package com.albedor.android.wemlin.tickets.ui.base;

import android.app.Activity;
import android.view.View;

import com.albedor.android.wemlin.tickets.TicketsApplication;

/**
 * Listener that opens the station selection for the given activity.
 */
public final class StartStationClickListener implements View.OnClickListener {

	final StartStationController controller;

	final Activity activity;

	public StartStationClickListener(StartStationController controller, Activity activity) {
		this.controller = controller;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// With a null fragment the activity itself starts the picker, so its own onActivityResult
		// receives request code 345.
		TicketsApplication.getInstance().getStartStationController().startStationActivity(activity, null, false);
	}

}
