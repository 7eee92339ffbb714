package com.albedor.android.wemlin.tickets.ui.base;

/**
 * Base of the app's screens, below the error handling.
 */
public abstract class ActivityUtils extends RedirectingActivity {

	/**
	 * Called once on app start before the first screen shows; the screens need no set-up beyond
	 * their own.
	 */
	public static void initialize() {
	}
}
