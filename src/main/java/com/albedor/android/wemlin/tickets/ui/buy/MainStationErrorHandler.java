/*
 * Handles the outcome of resolving the third "home" tile's ticket. Success is ignored. A
 * StationException makes the fragment load the default ticket for that tile and relabel the center
 * button from the cached station; this class does nothing else with other errors.
 */
package com.albedor.android.wemlin.tickets.ui.buy;

import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.station.base.StationException;
import com.albedor.android.wemlin.tickets.ui.base.callback.LoggingCallback;

final class MainStationErrorHandler extends LoggingCallback {

  final SelectTicketFragment fragment;

  MainStationErrorHandler(SelectTicketFragment fragment, String tag) {
    super(tag);
    this.fragment = fragment;
  }

  @Override
  public void onSuccess(Object object) {
    // Do nothing here
  }

  @Override
  public void onError(Throwable error) {
    if (error instanceof StationException) {
      // Tile position 3 matches the to-center button that refreshContent resolves through
      // TileTicketsLoader.
      fragment.favoritesFlowManager.loadDefaultTicket("home", 3);
      fragment.updateCenterButton(TicketsApplication.getInstance().stationCache);
    }
  }
}
