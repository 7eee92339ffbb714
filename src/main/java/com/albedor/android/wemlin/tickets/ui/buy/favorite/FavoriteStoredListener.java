package com.albedor.android.wemlin.tickets.ui.buy.favorite;

import com.albedor.android.wemlin.tickets.service.storage.TileConfiguration;

/**
 * Forwards a stored favourite to the presenter's listener and refreshes the shown favourites.
 * 
 */
public class FavoriteStoredListener implements OnFavoriteStoredListener {

  private final FavoritesPresenter presenter;

  public FavoriteStoredListener(FavoritesPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public void onFavoriteStored(TileConfiguration tileConfiguration) {
    // The outer listener is notified first, then the list is reloaded from storage.
    presenter.uiListener.onFavoriteStored(tileConfiguration);
    presenter.showFavorites(FavoritesPresenter.getFavoriteTileConfigs());
  }

}
