/*
 * Builds the order ticket for the plain zone-ticket flow: second class, full price, one zone from
 * the application's start station, marked as a return journey. It asks BuyStationHandler to clear
 * a start station chosen in this flow when the user backs out. It uses TicketSections.isHidden to
 * decide on a direct order.
 */
package com.albedor.android.wemlin.tickets.ui.buy;

import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.ticket.NumberOfZonesTicket;
import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.ticket.TicketClass2;
import com.albedor.android.wemlin.tickets.service.order.AbstractTicket;
import com.albedor.android.wemlin.tickets.service.order.ZoneTicket;
import com.albedor.android.wemlin.tickets.ui.base.StartStationController;
import com.albedor.android.wemlin.tickets.ui.ticketdescription.TicketSections;

public final class PlainTicketOrder extends BuyStationHandler {

	public PlainTicketOrder(StartStationController stateService) {
		super(stateService, true);
	}

	@Override
	protected final boolean isDirectOrder() {
		return TicketSections.isHidden();
	}

	@Override
	protected final AbstractTicket createOrderTicket() {
		ZoneTicket zoneTicket =
				new ZoneTicket(TicketClass2.SECOND, PriceType.FULL, false, TicketsApplication.getInstance()
						.startStation, new NumberOfZonesTicket(1));
		zoneTicket.returnJourney = true;
		return zoneTicket;
	}
}
