/*
 * Resolves the ticket for one tile configuration through TileConfigurations.resolveTicket on a
 * background executor; refreshContent submits it for the third "home" tile, and
 * MainStationErrorHandler handles the outcome.
 */
package com.albedor.android.wemlin.tickets.ui.buy;

import com.albedor.android.wemlin.tickets.service.storage.TileConfiguration;
import com.albedor.android.wemlin.tickets.ui.ticketdescription.TileConfigurations;

import java.util.concurrent.Callable;

final class TileTicketsLoader implements Callable<Object> {

  final SelectTicketFragment fragment;
  final TileConfiguration tileConfiguration;

  TileTicketsLoader(SelectTicketFragment fragment, TileConfiguration tileConfiguration) {
    this.fragment = fragment;
    this.tileConfiguration = tileConfiguration;
  }

  @Override
  public Object call() throws Exception {
    return TileConfigurations.resolveTicket(tileConfiguration);
  }
}
