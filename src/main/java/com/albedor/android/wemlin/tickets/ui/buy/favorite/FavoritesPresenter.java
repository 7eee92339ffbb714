package com.albedor.android.wemlin.tickets.ui.buy.favorite;

import android.support.v4.app.Fragment;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.storage.TileConfiguration;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;
import com.albedor.android.wemlin.tickets.ui.base.view.FragmentView;
import com.albedor.android.wemlin.tickets.ui.ticketdescription.FavouriteTile;
import com.albedor.android.wemlin.tickets.ui.ticketdescription.TileConfigurations;
import com.albedor.android.wemlin.tickets.ui.util.ViewHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * This class binds the model objects {@link TileConfiguration} to the UI element
 * {@link ViewGroup}.
 */
public final class FavoritesPresenter extends FragmentView<TileConfiguration, OnFavoriteStoredListener> {

  /**
   * Shared flow manager, taken from the application when the presenter is created.
   */
  public FavoritesFlowManager flowManager = TicketsApplication.getInstance().getFavoritesFlowManager();

  /**
   * Filled from the application cache in showFavorites only while still null, then kept.
   */
  Station2 startStation;

  /**
   * When true, placeholder tiles are dropped, tile menus are hidden and a click orders a one-zone
   * return journey.
   */
  boolean hidePlaceholders = false;

  public FavoritesPresenter(Fragment fragment, View layout,
      OnFavoriteStoredListener onFavoriteStoredListener) {
    super(fragment, layout, onFavoriteStoredListener);
  }

  /**
   * Shows the favorites
   * 
   * @param originalTileConfigs the tile configurations
   */
  public void showFavorites(final TileConfiguration... originalTileConfigs) {

    // Get container layout
    final ViewGroup container = (ViewGroup) layout.findViewById(R.id.favouritesContainer);

    // Removes earlier rows so that repeated calls, such as after a reset, do not add duplicate
    // tiles.
    container.removeAllViews();

    if (startStation == null) {
      startStation = TicketsApplication.getInstance().stationCache;
    }

    TileConfiguration[] tileConfigs;
    // When placeholders are hidden, only the configured favourites are shown
    if (hidePlaceholders) {
      // If a favourite not selected, its placeholder is hidden
      List<TileConfiguration> visibleFavorites = new ArrayList<TileConfiguration>();
      for (TileConfiguration originalTileConfig : originalTileConfigs) {
        if (!(originalTileConfig instanceof FavouriteTile)) {
          visibleFavorites.add(originalTileConfig);
        }
      }
      tileConfigs = new TileConfiguration[visibleFavorites.size()];
      if (visibleFavorites.size() > 0) {
        tileConfigs = visibleFavorites.toArray(tileConfigs);
        if (layout != null) {
          layout.setVisibility(View.VISIBLE);
        }
      } else {
        tileConfigs = new TileConfiguration[0];
        // Hide the whole favorite tile in the end if no favorite is selected
        if (layout != null) {
          layout.setVisibility(View.GONE);
        }
      }
    } else {
      tileConfigs = originalTileConfigs;
    }

    // Tile indexes are 1-based, matching getTileIndex and the reset flags for tiles 1 to 3.
    int tileIndex = 1;

    for (final TileConfiguration tileConfig : tileConfigs) {
      ViewGroup item = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.place_item,
          null);
      TextView label = (TextView) item.findViewById(R.id.placePrimaryText);
      label.setText(tileConfig.label);

      View menu = item.findViewById(R.id.placeMenu);

      if (tileConfig instanceof FavouriteTile) {
        // Placeholder tiles show a fixed prompt instead of their stored label.
        label.setText(TicketsApplication.getInstance().getResources()
            .getText(R.string.favourite_default_text));
      } else {
        ViewHelpers.setBoldTypeface(label);
        // A disabled label ignores clicks, so configured tiles cannot start an order without a
        // start station; placeholders stay clickable.
        if (startStation == null) {
          label.setEnabled(false);
        }
      }

      // grey out the label if no start station is selected
      if (startStation == null) {
        label.setTextColor(getActivity().getResources().getColor(R.color.secondary_text));
      }

      // the border line at the end
      View line = item.findViewById(R.id.placeItemBottomBorder);
      if (tileIndex == tileConfigs.length) {
        line.setVisibility(View.GONE);
      }

      label.setOnClickListener(new TileClickListener(this, tileConfig, tileIndex));
      if (!hidePlaceholders) {
        menu.setOnClickListener(new TileMenuClickListener(this, menu, tileIndex, tileConfig));

        // Hide the tile configuration menu for placeholder tiles
        if (!(tileConfig instanceof FavouriteTile)) {
          menu.setVisibility(View.VISIBLE);
        } else {
          menu.setVisibility(View.GONE);
        }
      } else {
        menu.setVisibility(View.GONE);
      }
      tileIndex++;
      container.addView(item);
    }

  }

  /**
   * Handles the result of choosing a favourite (request 987): asks for the favourite's label
   * and stores it on its tile.
   *
   * @return whether the result was one of the favourites
   */
  public boolean handleResult(int requestCode, int resultCode, Intent data) {
    if (requestCode != 987 || resultCode != Activity.RESULT_OK || data == null) {
      return false;
    }
    flowManager.showEditFavoriteDialog(getActivity(), "favorites", FavoritesFlowManager.getTileIndex(data),
        FavoritesFlowManager.getTicketFromResult(data), null, new FavoriteStoredListener(this));
    return true;
  }

  /**
   * Loads the tile configurations of the favourites section, replacing missing ones with the
   * empty tile.
   * 
   * @return the tile configurations
   */
  public static TileConfiguration[] getFavoriteTileConfigs() {
    List<TileConfiguration> tileConfigs = TicketsApplication.getInstance().getTileConfigurations()
        .getTileConfigurations("favorites");

    // Missing entries are replaced in place by the empty tile, so every slot keeps its position
    // and its index.
    int tileIndex = 0;
    for (TileConfiguration tileConfiguration : tileConfigs) {
      if (tileConfiguration == null) {
        tileConfigs.set(tileIndex, TileConfigurations.EMPTY_TILE);
      }
      tileIndex++;
    }

    return tileConfigs.toArray(new TileConfiguration[tileConfigs.size()]);
  }

}
