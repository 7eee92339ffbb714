/*
 * Handles a click on a favourite tile's label by one of three routes. A placeholder tile opens
 * favourite selection for its index. With placeholders hidden, the tile's end station is resolved
 * and an order overview starts for a one-zone return ticket from the presenter's start station.
 * Otherwise the click goes to the flow manager's ordinary tile handling. The tile index is
 * 1-based, as counted in showFavorites.
 */
package com.albedor.android.wemlin.tickets.ui.buy.favorite;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.albedor.android.wemlin.tickets.service.order.AbstractTicket;
import com.albedor.android.wemlin.tickets.service.order.EndStationTicket;
import com.albedor.android.wemlin.tickets.service.order.StartStationTicket;
import com.albedor.android.wemlin.tickets.service.order.ZoneTicket;
import com.albedor.android.wemlin.tickets.service.storage.TileConfiguration;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;
import com.albedor.android.wemlin.tickets.service.station.base.StationException;
import com.albedor.android.wemlin.tickets.service.ticket.NumberOfZonesTicket;
import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.ticket.TicketClass2;
import com.albedor.android.wemlin.tickets.ui.ticketdescription.FavouriteTile;
import com.albedor.android.wemlin.tickets.ui.ticketdescription.TileConfigurations;
import com.albedor.android.wemlin.tickets.ui.util.DialogUtils;

/**
 * {@link View.OnClickListener} for a favourite or default ticket
 * 
 */
final class TileClickListener implements View.OnClickListener {

  final FavoritesPresenter presenter;
  final TileConfiguration tileConfiguration;
  final int tileIndex;

  TileClickListener(final FavoritesPresenter presenter,
      final TileConfiguration tileConfiguration, final int tileIndex) {
    this.presenter = presenter;
    this.tileConfiguration = tileConfiguration;
    this.tileIndex = tileIndex;
  }

  @Override
  public void onClick(View v) {
    FavoritesFlowManager flowManager = presenter.flowManager;
    // Placeholder tiles hold no ticket yet, so the click starts selection, and its result comes
    // back to the presenter's handleResult under request 987.
    if (tileConfiguration instanceof FavouriteTile) {
      FavoritesFlowManager.launchFavoriteSelection(presenter.fragment, null, tileIndex,
          tileConfiguration);
      return;
    }
    // with hidden placeholders, a one-zone return journey ticket to the tile's end station is used
    if (presenter.hidePlaceholders) {
      AbstractTicket ticket;
      Activity activity = presenter.getActivity();
      Station2 startStation = presenter.startStation;
      // No zone ticket can be built without a start station, so the click is only logged.
      if (startStation == null) {
        Log.w(FavoritesFlowManager.LOG_TAG, "Click on tile without start station selected");
        return;
      }
      try {
        ticket = TileConfigurations.resolveTicket(tileConfiguration);
      } catch (StationException e) {
        Log.w(FavoritesFlowManager.LOG_TAG, "The saved station for a tile is was not found", e);
        // A saved station that cannot be resolved falls back to the section's default ticket.
        // loadDefaultTicket also clears the stored tile on a background thread.
        ticket = flowManager.loadDefaultTicket("favorites", tileIndex);
      }
      if (ticket == null) {
        DialogUtils.showMessage(activity, null, "Stations can not be found");
      } else {
        // Only the end station of the resolved ticket is used, as the destination that routes are
        // requested to.
        EndStationTicket endStationTicket = (EndStationTicket) ticket;
        // the current start station is used for the return journey, not the saved one
        StartStationTicket returnTicket = new ZoneTicket(TicketClass2.SECOND, PriceType.FULL,
            false, startStation, new NumberOfZonesTicket(1));
        // This return journey flag is what the flow manager's hasDeferredStartStation checks.
        returnTicket.returnJourney = true;
        // Both flags are false, so the header shows no end station and the ticket table has no day
        // pass switch, unlike the ordinary path.
        FavoritesFlowManager.startOrderOverview(activity, returnTicket,
            endStationTicket.endStation, false, false);
      }
      return;
    }
    // On the ordinary path the flow manager resolves the ticket itself and asks for the day pass
    // switch.
    flowManager.onFavoriteTileClicked(presenter.getActivity(), tileConfiguration,
        "favorites", tileIndex, true);
  }

}
