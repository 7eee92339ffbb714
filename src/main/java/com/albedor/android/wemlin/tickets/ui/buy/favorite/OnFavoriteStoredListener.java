/*
 * Callback that receives the tile configuration just written to the store after the label dialog's
 * positive button is pressed.
 */
package com.albedor.android.wemlin.tickets.ui.buy.favorite;

import com.albedor.android.wemlin.tickets.service.storage.TileConfiguration;
import com.albedor.android.wemlin.tickets.ui.base.view.ViewListener;

/**
 * Callback listener for favorite selection.
 * 
 */
public interface OnFavoriteStoredListener extends ViewListener {

  void onFavoriteStored(TileConfiguration tileConfig);
}
