/*
 * Builds the ticket ordered from the subscription screen: a second-class, full-price, one-zone
 * ticket from the application's current start station, marked validated, with the stored
 * subscription zones as its discount when any are saved. BuyStationHandler calls createOrderTicket
 * and isDirectOrder once a destination has been picked.
 */
package com.albedor.android.wemlin.tickets.ui.buy;

import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.ticket.NumberOfZonesTicket;
import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.ticket.TicketClass2;
import com.albedor.android.wemlin.tickets.service.order.AbstractTicket;
import com.albedor.android.wemlin.tickets.service.order.ZoneTicket;
import com.albedor.android.wemlin.tickets.ui.base.StartStationController;
import com.albedor.android.wemlin.tickets.ui.abo.AboZones;
import com.albedor.android.wemlin.tickets.ui.abo.AboZonesStorage;
import com.albedor.android.wemlin.tickets.ui.ticketdescription.TicketSections;

public final class AboTicketOrder extends BuyStationHandler {

	/**
	 * Read on every createOrderTicket call, so zones saved after construction are picked up.
	 */
	private AboZonesStorage aboService;

	public AboTicketOrder(StartStationController stateService, AboZonesStorage aboZonesService) {
		// Passing false means clearPendingStation never clears the start station for this handler.
		super(stateService, false);
		this.aboService = aboZonesService;
	}

	@Override
	protected final AbstractTicket createOrderTicket() {
		ZoneTicket zoneTicket =
				new ZoneTicket(TicketClass2.SECOND, PriceType.FULL, false, TicketsApplication.getInstance()
						.startStation, new NumberOfZonesTicket(1));
		zoneTicket.validated = true;
		AboZones abo = aboService.loadAboZones();
		if(abo != null) {
			zoneTicket.discount = abo.zoneSet;
		}
		return zoneTicket;
	}

	

	@Override
	protected final boolean isDirectOrder() {
		return TicketSections.isExcluded();
	}
}
