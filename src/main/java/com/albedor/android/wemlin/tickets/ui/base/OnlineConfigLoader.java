/*
 * load sets up the host's text view once. Each tap reads the stored pick again, so a pick made in
 * the dialog, or a reset in settings, applies from the next tap on. The label shows the stored
 * pick when it is a valid index and the first app otherwise, and it does not change after a pick
 * in the dialog. open builds the intent with the start station and logs, rather than throws, when
 * no app handles it.
 */
package com.albedor.android.wemlin.tickets.ui.base;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.applink.AppLink;
import com.albedor.android.wemlin.tickets.service.applink.AppLinkLoader;
import com.albedor.android.wemlin.tickets.service.messaging.TextLocalizer;
import com.albedor.android.wemlin.tickets.ui.base.applink.AppLinkIntents;
import com.albedor.android.wemlin.tickets.ui.base.applink.StationParameters;

import java.util.List;

/**
 * Turns the host's text view into the link to a schedule app of the online configuration, with
 * the start station filled in. With several apps the user picks one, and the pick is kept
 * (preference appLinkIntent) until settings reset it; settings can also switch the link off
 * (appLinkEnabled).
 */
public final class OnlineConfigLoader {

	private final FragmentHost host;

	public OnlineConfigLoader(FragmentHost host) {
		this.host = host;
	}

	public void load(AppLinkLoader config) {
		final TextView link = host.getTextView();
		final List<AppLink> appLinks = config.getAppLinks();
		final TicketsApplication app = TicketsApplication.getInstance();
		// appLinkEnabled counts as true while it is unset, so the link shows unless settings
		// switched it off.
		if (appLinks.isEmpty() || !app.preferences.getBoolean("appLinkEnabled", true)) {
			link.setVisibility(View.GONE);
			return;
		}
		final String language = host.getString(R.string.locale);
		int chosen = app.preferences.getInt("appLinkIntent", -1);
		// An out-of-range index, such as 3 with two apps or -1 when nothing was picked, shows the
		// first app.
		AppLink shown = appLinks.get(chosen >= 0 && chosen < appLinks.size() ? chosen : 0);
		// The name is chosen for the language in R.string.locale, with "de" passed as the
		// fallback.
		link.setText(TextLocalizer.pickTextWithFallback("de", language, shown.name));
		link.setVisibility(View.VISIBLE);
		link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read again on each tap instead of reusing chosen, so a pick stored since load is
				// used.
				int index = app.preferences.getInt("appLinkIntent", -1);
				if (index >= 0 && index < appLinks.size()) {
					open(appLinks.get(index));
				} else if (appLinks.size() == 1) {
					open(appLinks.get(0));
				} else {
					String[] names = new String[appLinks.size()];
					for (int i = 0; i < names.length; i++) {
						names[i] = TextLocalizer.pickTextWithFallback("de", language, appLinks.get(i).name);
					}
					// With no valid pick and several apps, the user chooses from the names, listed
					// in the same order as appLinks so that which indexes it.
					new AlertDialog.Builder(host.getActivity()).setItems(names, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Stored before opening so that later taps go straight to this app.
							app.preferences.putInt("appLinkIntent", which);
							open(appLinks.get(which));
						}
					}).show();
				}
			}
		});
	}

	private void open(AppLink appLink) {
		try {
			// StationParameters is built from the application's station cache at the moment of the
			// tap.
			host.startActivity(AppLinkIntents.createIntent(host.getActivity(), appLink,
					new StationParameters(TicketsApplication.getInstance().stationCache)));
		} catch (ActivityNotFoundException e) {
			// If no installed app handles the intent, the tap only logs a warning.
			Log.w("OnlineConfigLoader", "No app for " + appLink.packageName, e);
		}
	}
}
