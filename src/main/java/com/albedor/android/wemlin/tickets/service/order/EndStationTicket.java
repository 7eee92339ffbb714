package com.albedor.android.wemlin.tickets.service.order;

import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.model.TicketClass;
import com.albedor.android.wemlin.tickets.service.station.model.Station;
import com.google.common.base.Preconditions;

/**
 * Ticket to a given end station, which must not be null.
 */
public final class EndStationTicket extends AbstractTicket {

  public Station endStation;

  public EndStationTicket(TicketClass ticketClass, PriceType priceType, boolean special,
      Station endStation) {
    super(ticketClass, priceType, special);
    // Needed because describe() reads endStation.stationId.
    Preconditions.checkNotNull(endStation);
    this.endStation = endStation;
  }

  @Override
  public final AbstractTicket withPriceType(PriceType priceType) {
    return new EndStationTicket(ticketClass, priceType, special, endStation);
  }

  /**
   * The key differs per end station, for example "OrderTicketWithEndStation-" followed by the
   * station id.
   */
  @Override
  public final String describe() {
    return typeName() + '-' + endStation.stationId;
  }

  public static String typeName() {
    return "OrderTicketWithEndStation";
  }
}
