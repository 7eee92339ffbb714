/*
 * Hosts the app's main screens behind a navigation drawer. A drawer selection either starts a
 * separate activity or swaps a fragment into the container and onto the back stack. The action bar
 * title follows whichever fragment with a known title is topmost. Pending order or ticket ids, set
 * from outside, are handed once to the next tickets or Multi-card screen that opens and are then
 * cleared.
 */
package com.albedor.android.wemlin.tickets.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.ui.buy.SelectTicketFragment;
import com.albedor.android.wemlin.tickets.ui.settings.AboutActivity;
import com.albedor.android.wemlin.tickets.ui.settings.TermsActivity;
import com.albedor.android.wemlin.tickets.ui.settings.multicard.MultiCardChooserActivity;
import com.albedor.android.wemlin.tickets.ui.settings.multicard.MulticardTakeActivity;
import com.albedor.android.wemlin.tickets.ui.multicard.MultiCardFragment2;
import com.albedor.android.wemlin.tickets.ui.settings.SettingsFragment;
import com.albedor.android.wemlin.tickets.ui.tickets.TicketsFragment;

import java.util.List;

public abstract class NavigationActivity extends StationAwareActivity
		implements FragmentManager.OnBackStackChangedListener, NavigationDrawerFragment.NavigationDrawerListener {

	public NavigationDrawerFragment drawerFragment;

	/**
	 * Used to store the last screen title.
	 */
	public CharSequence title;

	public FragmentManager fragmentManager;

	/**
	 * Each is consumed and reset to null by the first tickets or Multi-card selection, so it
	 * applies to one screen opening only; the order id is checked before the ticket id.
	 */
	public String pendingOrderId = null;
	public String pendingTicketId = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentManager = getSupportFragmentManager();
		// Registering here lets onBackStackChanged keep the title in step when the user goes back.
		fragmentManager.addOnBackStackChangedListener(this);
	}

	@Override
	public final void onNavigationDrawerItemSelected(int position) {
		Intent intent = null;
		Fragment fragment = null;
		int correctedPosition = position;
		// Without the Multi-card feature, positions from 2 up are shifted by 3, skipping the three
		// Multi-card cases: position 2 becomes settings (5), 3 becomes about (6) and 4 becomes
		// terms (7).
		if (!TicketsApplication.getInstance().isMultiRideCardEnabled() && position >= 2) {
			correctedPosition += 3;
		}
		switch (correctedPosition) {
		case 0: // buy ticket
			fragment = new SelectTicketFragment();
			break;
		case 1: // current tickets
			if (pendingOrderId != null) {
				fragment = TicketsFragment.createForOrder(pendingOrderId);
				pendingOrderId = null;
			} else if (pendingTicketId != null) {
				fragment = TicketsFragment.createForMfk(pendingTicketId);
				pendingTicketId = null;
			} else {
				fragment = TicketsFragment.create();
			}
			break;
		case 2: // Multi-card status
			if (pendingOrderId != null) {
				fragment = MultiCardFragment2.newInstanceForOrder(pendingOrderId);
				pendingOrderId = null;
			} else if (pendingTicketId != null) {
				fragment = MultiCardFragment2.newInstanceForMfk(pendingTicketId);
				pendingTicketId = null;
			} else {
				fragment = MultiCardFragment2.newInstance();
			}
			break;
		case 3: // activate Multi-card
			intent = new Intent(this, MultiCardChooserActivity.class);
			break;
		case 4: // take Multi-card
			intent = new Intent(this, MulticardTakeActivity.class);
			break;
		case 5: // settings
			fragment = SettingsFragment.newInstance();
			break;
		case 6: // about
			intent = new Intent(this, AboutActivity.class);
			break;
		case 7: // terms
			intent = new Intent(this, TermsActivity.class);
			break;
		default:
			break;
		}
		if (null != intent) {
			// With FLAG_ACTIVITY_CLEAR_TOP, an instance already in the task is brought forward and
			// the activities above it are removed, instead of a second copy being started.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (fragment != null) {
			Integer title = getTitleForFragment(fragment);
			if (title != null) {
				setTitleRes(title);
				setActionBarTitle(this.title);
			}
			// The tag uses the raw drawer position, not the corrected one. Popping that tag
			// inclusively first removes an earlier entry for the same item and everything above
			// it, so repeated selections do not pile up on the back stack.
			final String tag = "mbtFragment" + position;
			fragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			// update the main content by replacing fragments
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.container, fragment, tag);
			transaction.addToBackStack(tag);
			transaction.commit();
		}
	}

	private void setTitleRes(int titleRes) {
		title = getString(titleRes);
	}

	/**
	 * Returns null for fragments with no known title, and callers then leave the title unchanged.
	 */
	private static Integer getTitleForFragment(Fragment fragment) {
		Integer titleRes = null;
		if (fragment instanceof SelectTicketFragment) {
			titleRes = R.string.tab_buy;
		} else if (fragment instanceof TicketsFragment) {
			titleRes = R.string.current_ticket;
		} else if (fragment instanceof MultiCardFragment2) {
			titleRes = R.string.multi_ride_card_activation;
		} else if (fragment instanceof SettingsFragment) {
			titleRes = R.string.settings;
		}
		return titleRes;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// While the drawer is open, or before the drawer fragment is set, the base menu handling
		// runs; otherwise the stored screen title is put back.
		if (drawerFragment == null || drawerFragment.isDrawerOpen()) {
			return super.onCreateOptionsMenu(menu);
		}
		setActionBarTitle(title);
		return true;
	}

	@Override
	public void onBackStackChanged() {
		List<Fragment> fragments = fragmentManager.getFragments();
		// Walks the fragments from last to first and stops at the first one with a known title;
		// null slots are skipped.
		for (int i = fragments.size() - 1; i >= 0; i--) {
			Fragment fragment = fragments.get(i);
			if (fragment != null) {
				Integer title = getTitleForFragment(fragment);
				if (title != null) {
					setTitleRes(title);
					setActionBarTitle(this.title);
					return;
				}
			}
		}
	}
}
