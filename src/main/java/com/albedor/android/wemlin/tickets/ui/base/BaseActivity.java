/*
 * Adds to the error handling base a way to set the title of the support action bar.
 */
package com.albedor.android.wemlin.tickets.ui.base;

import android.support.v7.app.ActionBar;

/**
 * Base of the app's screens: error dialogs and the action bar title.
 */
public abstract class BaseActivity extends ErrorHandlingActivity {

	public final void setActionBarTitle(CharSequence title) {
		ActionBar actionBar = getSupportActionBar();
		// A screen without a support action bar has no title to set, so the call does nothing
		// there.
		if (actionBar != null) {
			actionBar.setTitle(title);
		}
	}
}
