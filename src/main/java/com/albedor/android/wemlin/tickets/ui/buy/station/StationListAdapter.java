/*
 * Binds a list of stations to rows of the station_list_item layout, putting each station's name
 * and place into the first two text views. When showDistance is set and the item is a
 * NearestStation, the third view shows its distance in metres. Rows are reused through
 * convertView, so every path sets the third view's text and visibility explicitly.
 */
package com.albedor.android.wemlin.tickets.ui.buy.station;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.service.station.base.NearestStation;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;

import java.util.List;

/**
 * Array adapter for displaying station list items.
 */
public final class StationListAdapter extends ArrayAdapter<Station2> {

	private static final int listItemLayout = R.layout.station_list_item;
	private final LayoutInflater inflater;

	private final boolean showDistance;

	public StationListAdapter(final Context context,
			                  final List<? extends Station2> station2List,
	                          final boolean showDistance) {
		// The cast is unchecked; it lets callers pass a list of a Station2 subtype such as
		// NearestStation, which getView later tests for.
		super(context, listItemLayout, (List<Station2>) station2List);

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.showDistance = showDistance;
	}

	@Override
	public final View getView(final int position, final View convertView,
                              final ViewGroup parent) {
		final View view;
		// Inflates only when no reused row is supplied; attachToRoot is false because the list
		// view adds the returned row itself.
		if (convertView == null) {
			view = inflater.inflate(listItemLayout, parent, false);
		} else {
			view = convertView;
		}

		final Station2 station = getItem(position);
		final TextView text1 = (TextView) view.findViewById(R.id.text1);
		final TextView text2 = (TextView) view.findViewById(R.id.text2);
		final TextView text3 = (TextView) view.findViewById(R.id.text3);
		text1.setText(station.stationName);
		text2.setText(station.place);
		
		// Example: with showDistance true and a NearestStation whose distance is 350, text3 reads
		// "350 m"; a plain Station2 or showDistance false hides it.
		if (showDistance && station instanceof NearestStation) {
			final int distance = ((NearestStation) station).distance;
			text3.setText(distance + " m");
			text3.setVisibility(View.VISIBLE);
		} else {
			// Clearing and hiding are needed because a reused row may still show the distance of
			// the station it displayed before.
			text3.setText(null);
			text3.setVisibility(View.GONE);
		}

		return view;
	}

}
