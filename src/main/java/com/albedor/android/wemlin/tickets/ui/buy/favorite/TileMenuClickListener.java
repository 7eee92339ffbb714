/*
 * Opens a modal popup menu anchored at a tile's menu button and filled by ActionMenuAdapter with
 * the change and reset actions. The chosen row goes to TileMenuItemClickListener, which reads this
 * listener's presenter, tile index and configuration.
 */
package com.albedor.android.wemlin.tickets.ui.buy.favorite;

import android.support.v7.widget.ListPopupWindow;
import android.util.TypedValue;
import android.view.View;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.service.storage.TileConfiguration;

/**
 * Listener for favorite elements menu
 * 
 */
final class TileMenuClickListener implements View.OnClickListener {

  final FavoritesPresenter presenter;
  final View anchor;
  final int tileIndex;
  final TileConfiguration tileConfiguration;

  TileMenuClickListener(final FavoritesPresenter presenter, View anchor,
      final int tileIndex, final TileConfiguration tileConfiguration) {
    this.presenter = presenter;
    this.anchor = anchor;
    this.tileIndex = tileIndex;
    this.tileConfiguration = tileConfiguration;
  }

  @Override
  public void onClick(View v) {
    final ListPopupWindow listPopupWindow = new ListPopupWindow(
        presenter.getActivity());
    listPopupWindow.setAdapter(new ActionMenuAdapter(
        presenter.getActivity(), R.layout.list_item_center_aligned));
    listPopupWindow.setAnchorView(anchor);
    // Converts 150 dp to pixels with the current display density, so the popup has the same
    // physical width on every screen. The int cast drops any fraction.
    float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        150, presenter.getActivity().getResources().getDisplayMetrics());
    listPopupWindow.setWidth((int) width);
    // Modal, so a touch outside dismisses the popup instead of reaching the tiles below.
    listPopupWindow.setModal(true);
    listPopupWindow
        .setOnItemClickListener(new TileMenuItemClickListener(this, listPopupWindow));

    listPopupWindow.show();
  }

}
