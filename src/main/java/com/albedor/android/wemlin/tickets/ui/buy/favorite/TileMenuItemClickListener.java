package com.albedor.android.wemlin.tickets.ui.buy.favorite;

import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.widget.AdapterView;

/**
 * Handles the actions chosen in the favourite tile menu.
 */
final class TileMenuItemClickListener implements AdapterView.OnItemClickListener {

  final TileMenuClickListener menuListener;
  final ListPopupWindow listPopupWindow;

  /**
   * @param menuClickListener the listener of the menu that was opened
   * @param listPopupWindow the popup showing the menu
   */
  TileMenuItemClickListener(TileMenuClickListener menuClickListener,
      ListPopupWindow listPopupWindow) {
    menuListener = menuClickListener;
    this.listPopupWindow = listPopupWindow;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position,
      long id) {
    // Dismissed first so the popup is gone before another activity starts or the list is rebuilt.
    listPopupWindow.dismiss();

    // Positions follow ActionMenuAdapter: 0 changes the favourite and 1 resets it.
    if (position == 0) {
      FavoritesFlowManager.launchFavoriteSelection(menuListener.presenter.fragment, null, menuListener.tileIndex,
          menuListener.tileConfiguration);
    } else if (position == 1) {
      // reset favorite
      FavoritesFlowManager.resetFavoriteTile("favorites", menuListener.tileIndex);
      // Reloads from storage so the cleared tile is shown as the empty tile.
      menuListener.presenter.showFavorites(FavoritesPresenter.getFavoriteTileConfigs());
    }
  }
}
