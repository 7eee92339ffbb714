/*
 * Clears the cached data matching a refreshed file whenever a refresh broadcast arrives, choosing
 * the cache by the last path segment of the broadcast.refreshed.name extra.
 */
package com.albedor.android.wemlin.tickets.ui.base.refresh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.albedor.android.wemlin.tickets.TicketsApplication;

/**
 * Broadcast receiver. Depending on the received message, various actions will
 * be taken.
 */
public final class RefreshBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {

		// Get what has been refreshed so that the appropriate cache is also
		// reloaded.
		String refreshed = intent.getSerializableExtra("broadcast.refreshed.name").toString();
		// Only the last path segment matters, so "a/b/stations.json" and "stations.json" both
		// clear the stations.
		String[] parts = refreshed.split("/");
		if (parts.length > 0) {
			String file = parts[parts.length - 1];

			if ("stations.json".equals(file)) {
				TicketsApplication.getInstance().clearStations();
			} else if ("station_reach.json".equals(file)) {
				TicketsApplication.getInstance().clearStationsWithinReach();
			} else if ("configuration.json".equals(file)) {
				TicketsApplication.getInstance().clearOnlineConfig();
				// A configuration refresh also drops the three stored app-link preferences. A file
				// name matching none of these branches is ignored.
				TicketsApplication.getInstance().preferences.remove("appLinkIntent");
				TicketsApplication.getInstance().preferences.remove("appLinkTempIntent");
				TicketsApplication.getInstance().preferences.remove("appLinkEnabled");
			} else if ("notifications_android.json".equals(file)) {
				TicketsApplication.getInstance().clearMessageList();
			}

		}

	}

}
