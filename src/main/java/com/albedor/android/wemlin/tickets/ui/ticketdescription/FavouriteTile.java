/*
 * Favourite tile with the fixed id "emptyId", the localized favourite default text as its label, a
 * true flag and the caller's tile type.
 */
package com.albedor.android.wemlin.tickets.ui.ticketdescription;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.storage.TileConfiguration;

public final class FavouriteTile extends TileConfiguration {
	public FavouriteTile(TileType aType) {
		super("emptyId", TicketsApplication.getInstance().getString(R.string.favourite_default_text), true, aType); //$NON-NLS-1$
	}
}
