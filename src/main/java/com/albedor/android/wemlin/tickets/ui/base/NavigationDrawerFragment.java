/*
 * Builds the drawer's list of entries and reports taps to the hosting activity by position.
 * onCreateView creates the list and adds the three card entries only while the multi-ride card is
 * enabled, so every entry after the current ticket entry moves by three between the two cases. The
 * activity must call setUpNavigationDrawer after the view exists to attach the DrawerLayout and
 * toggle. Until then a tap is still reported but closes nothing, isDrawerOpen returns false, and
 * the home button is not handled here.
 */
package com.albedor.android.wemlin.tickets.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation drawer: the app's screens, in the order NavigationActivity numbers them; the
 * three multi-ride card entries only while the card is enabled.
 */
public final class NavigationDrawerFragment extends Fragment {

	/** Told which entry was chosen. */
	public interface NavigationDrawerListener {
		/**
		 * position is the index in the list from onCreateView: for example, settings is 5 with the
		 * card enabled and 2 without it.
		 */
		void onNavigationDrawerItemSelected(int position);
	}

	/**
	 * Null until setUpNavigationDrawer runs.
	 */
	private DrawerLayout drawerLayout;
	/**
	 * The view that closeDrawer closes, found in the activity by the id given to
	 * setUpNavigationDrawer.
	 */
	private View fragmentContainer;
	/**
	 * Null until setUpNavigationDrawer runs, and then onOptionsItemSelected falls back to the
	 * default handling.
	 */
	private ActionBarDrawerToggle drawerToggle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		List<NavigationItem> items = new ArrayList<NavigationItem>();
		items.add(new NavigationItem(R.string.tab_buy, 0));
		items.add(new NavigationItem(R.string.current_ticket, 0));
		// The setting is read only when the view is created, so a change shows after the view is
		// created again.
		if (TicketsApplication.getInstance().isMultiRideCardEnabled()) {
			items.add(new NavigationItem(R.string.multi_ride_card_activation, 0));
			items.add(new NavigationItem(R.string.mfk_start_transfer, 0));
			items.add(new NavigationItem(R.string.ok_transfer, 0));
		}
		items.add(new NavigationItem(R.string.settings, 0));
		items.add(new NavigationItem(R.string.about, 0));
		items.add(new NavigationItem(R.string.terms_of_use, 0));

		ListView list = new ListView(inflater.getContext());
		list.setBackgroundResource(R.color.white);
		list.setAdapter(new NavigationListAdapter(inflater.getContext(), items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Checked because a tap can come before setUpNavigationDrawer has run.
				if (drawerLayout != null) {
					drawerLayout.closeDrawer(fragmentContainer);
				}
				Activity activity = getActivity();
				// An activity that does not implement the listener gets no call, so the tap only
				// closes the drawer.
				if (activity instanceof NavigationDrawerListener) {
					((NavigationDrawerListener) activity).onNavigationDrawerItemSelected(position);
				}
			}
		});
		return list;
	}

	/**
	 * Attaches the drawer: the fragment with that id is its content, and the action bar's home
	 * button opens and closes it.
	 */
	public void setUpNavigationDrawer(int fragmentId, DrawerLayout drawerLayout) {
		// The cast needs an AppCompatActivity as host, and the fragment must already be attached.
		AppCompatActivity activity = (AppCompatActivity) getActivity();
		this.drawerLayout = drawerLayout;
		this.fragmentContainer = activity.findViewById(fragmentId);
		// Both the open and the close descriptions use the app name string.
		drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, R.string.app_name, R.string.app_name);
		drawerLayout.addDrawerListener(drawerToggle);
		ActionBar actionBar = activity.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		// Makes the toggle's icon match whether the drawer is open right now.
		drawerToggle.syncState();
		// Without this call the fragment's onOptionsItemSelected would not receive the home button
		// tap.
		setHasOptionsMenu(true);
	}

	public boolean isDrawerOpen() {
		// Only a drawer on the start edge counts as open.
		return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes the home button tap, and other items go to the default handling.
		return (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
	}
}
