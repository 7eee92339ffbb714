/*
 * Pairs a navigation entry's text resource with its icon resource; icon 0 shows none.
 */
package com.albedor.android.wemlin.tickets.ui.base;

public final class NavigationItem {
	final int textRes;
	final int iconRes;

	public NavigationItem(int textRes, int iconRes) {
		this.textRes = textRes;
		this.iconRes = iconRes;
	}
}
