/*
 * Turns a stored purchase from the legacy model or from the older service model into a Purchase2.
 * Order id, server time and stored system time are copied unchanged. Each ticket is converted
 * through the injected PurchasedTicketConverter's generic convert, so every ticket picks its own
 * path by runtime type. The first ticket that fails aborts the whole purchase with that ticket's
 * exception.
 */
package com.albedor.android.wemlin.tickets.migration.converters.purchase;

import ch.legacy.app.tickets.service.model.ticket.purchase.LegacyPurchase;
import ch.legacy.app.tickets.service.model.ticket.purchase.LegacyPurchasedTicket;

import com.albedor.android.wemlin.tickets.migration.convert.ConversionException;
import com.albedor.android.wemlin.tickets.migration.convert.DataConverter;
import com.albedor.android.wemlin.tickets.service.model.purchase.Purchase;
import com.albedor.android.wemlin.tickets.service.model.purchase.PurchasedTicket;
import com.albedor.android.wemlin.tickets.service.purchase.Purchase2;

import java.util.ArrayList;
import java.util.List;

/**
 * Legacy purchases go down the first path and older service-model purchases down the second; both
 * produce Purchase2.
 */
public class PurchaseConverter extends DataConverter<LegacyPurchase, Purchase, Purchase2> {
	private PurchasedTicketConverter ticketConverter;
	
	public PurchaseConverter(PurchasedTicketConverter ticketConverter) {
		this.ticketConverter = ticketConverter;
	}
	
	@Override
	protected boolean shouldConvert1(Object data) {
		return data instanceof LegacyPurchase;
	}

	@Override
	protected boolean shouldConvert2(Object data) {
		return data instanceof Purchase;
	}

	@Override
	public Purchase2 convert1(LegacyPurchase data) throws ConversionException {
		List<com.albedor.android.wemlin.tickets.service.purchase.PurchasedTicket> convertedTickets = convertTickets1(data.tickets);
		// Tickets are converted before the Purchase2 is built, so a failing ticket means no
		// Purchase2 is created.
		return new Purchase2(data.orderId, convertedTickets, data.serverTime, data.systemTimeWhenStored);
	}

	private List<com.albedor.android.wemlin.tickets.service.purchase.PurchasedTicket> convertTickets1(List<LegacyPurchasedTicket> tickets) throws ConversionException {
		// The ticket list must not be null; an empty list gives an empty result, and the list is
		// presized to the input count.
		List<com.albedor.android.wemlin.tickets.service.purchase.PurchasedTicket> result = new ArrayList<com.albedor.android.wemlin.tickets.service.purchase.PurchasedTicket>(tickets.size());
		for (LegacyPurchasedTicket t : tickets) {
			// The output keeps the input order, with one converted ticket for each input ticket.
			result.add(ticketConverter.convert(t));
		}
		return result;
	}

	@Override
	public Purchase2 convert2(Purchase data) throws ConversionException {
		List<com.albedor.android.wemlin.tickets.service.purchase.PurchasedTicket> convertedTickets = convertTickets2(data.getTickets());
		return new Purchase2(data.getOrderId(), convertedTickets, data.getServerTime(), data.getSystemTimeWhenStored());
	}

	private List<com.albedor.android.wemlin.tickets.service.purchase.PurchasedTicket> convertTickets2(List<PurchasedTicket> tickets) throws ConversionException {
		List<com.albedor.android.wemlin.tickets.service.purchase.PurchasedTicket> result = new ArrayList<com.albedor.android.wemlin.tickets.service.purchase.PurchasedTicket>(tickets.size());
		// The element type is the older model's PurchasedTicket, so the ticket converter picks its
		// second path for each ticket.
		for (PurchasedTicket t : tickets) {
			result.add(ticketConverter.convert(t));
		}
		return result;
	}
}
