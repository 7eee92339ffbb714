/*
 * Backs the drawer list with a fixed set of navigation items, inflating or reusing one row per
 * item and filling in its text and icon.
 */
package com.albedor.android.wemlin.tickets.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.R;

import java.util.List;

public final class NavigationListAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private NavigationItem[] items;

	public NavigationListAdapter(final Context context, final List<NavigationItem> navigationItems) {
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The list is copied into an array once, so later changes to the caller's list do not
		// reach the adapter.
		this.items = navigationItems.toArray(new NavigationItem[navigationItems.size()]);
	}

	@Override
	public final int getCount() {
		return items.length;
	}

	@Override
	public final Object getItem(final int position) {
		// Returns the item's text resource id, boxed, rather than the item itself; item ids are
		// all 0.
		return items[position].textRes;
	}

	@Override
	public final long getItemId(final int position) {
		return 0;
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		View actualView = convertView;
		if (actualView == null) {
			actualView = inflater.inflate(
					R.layout.navigation_list_item, parent,
					false);
		}

		TextView textView = (TextView) actualView
				.findViewById(R.id.text1);

		int viewTextRes = items[position].textRes;
		textView.setText(viewTextRes);
		
		ImageView iconView = (ImageView) actualView
				.findViewById(R.id.icon);
		int viewIconRes = items[position].iconRes;
		// Rows are recycled, so an item with icon 0 must clear the image, or the row would keep
		// the icon of the item it showed before.
		if (viewIconRes != 0) {
			iconView.setImageResource(viewIconRes);
		} else {
			iconView.setImageBitmap(null);
		}
		
		return actualView;
	}
}
