/*
 * Converts one purchased ticket from the legacy model or from the older service model into the
 * current ticket type. Both paths first read the fields every ticket shares: class and price type
 * go through their enum converters, and the code array is wrapped in a ValidationCode. Then they
 * branch on the concrete subtype to choose the result class and add its extra data. Day passes get
 * a zone spec, start-station tickets get a converted station, and zone tickets also get a zone
 * count or zone spec. A subtype that matches no branch leaves result null and ends in
 * ConversionException.
 */
package com.albedor.android.wemlin.tickets.migration.converters.purchase;

import ch.legacy.app.tickets.service.model.ticket.purchase.LegacyLongTripTicket;
import ch.legacy.app.tickets.service.model.ticket.purchase.LegacyPurchasedTicket;
import ch.legacy.app.tickets.service.model.ticket.purchase.LegacyShortTripTicket;
import ch.legacy.app.tickets.service.model.ticket.purchase.LegacyTicketWithStartStation;
import ch.legacy.app.tickets.service.model.ticket.purchase.LegacyZoneSetTicket;
import ch.legacy.app.tickets.service.model.ticket.purchase.LegacyZoneTicket;

import com.albedor.android.wemlin.tickets.migration.convert.ConversionException;
import com.albedor.android.wemlin.tickets.migration.convert.DataConverter;
import com.albedor.android.wemlin.tickets.migration.converters.station.StationConverter;
import com.albedor.android.wemlin.tickets.service.ticket.NumberOfZonesTicket;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedZoneTicket2;
import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.ticket.TicketClass2;
import com.albedor.android.wemlin.tickets.service.ticket.ValidationCode;
import com.albedor.android.wemlin.tickets.service.ticket.ZoneSpec;
import com.albedor.android.wemlin.tickets.service.model.purchase.PurchasedDayPassTicket;
import com.albedor.android.wemlin.tickets.service.model.purchase.PurchasedLongTripTicket;
import com.albedor.android.wemlin.tickets.service.model.purchase.PurchasedShortTripTicket;
import com.albedor.android.wemlin.tickets.service.model.purchase.PurchasedTicket;
import com.albedor.android.wemlin.tickets.service.model.purchase.PurchasedTicketWithStartStation;
import com.albedor.android.wemlin.tickets.service.model.purchase.PurchasedZoneTicket;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedDayPassTicket2;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedRegularTicket;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedShortTripTicket2;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;

import java.util.Date;

/**
 * The four injected converters handle the nested values; this class only picks the ticket subtype
 * and assembles the result.
 */
public class PurchasedTicketConverter extends DataConverter<LegacyPurchasedTicket, PurchasedTicket, com.albedor.android.wemlin.tickets.service.purchase.PurchasedTicket> {
	private TicketClassConverter ticketClassConverter;
	private TicketPriceTypeConverter ticketPriceTypeConverter;
	private TicketZoneSetConverter ticketZoneSetConverter;
	private StationConverter stationConverter;
	
	public PurchasedTicketConverter(TicketClassConverter classConverter, TicketPriceTypeConverter ticketPriceTypeConverter, TicketZoneSetConverter ticketZoneSetConverter, StationConverter stationConverter) {
		this.ticketClassConverter = classConverter;
		this.ticketPriceTypeConverter = ticketPriceTypeConverter;
		this.ticketZoneSetConverter = ticketZoneSetConverter;
		this.stationConverter = stationConverter;
	}
	
	@Override
	protected boolean shouldConvert1(Object data) {
		return data instanceof LegacyPurchasedTicket;
	}

	@Override
	protected boolean shouldConvert2(Object data) {
		return data instanceof PurchasedTicket;
	}

	@Override
	public com.albedor.android.wemlin.tickets.service.purchase.PurchasedTicket convert1(LegacyPurchasedTicket data) throws ConversionException {
		com.albedor.android.wemlin.tickets.service.purchase.PurchasedTicket result = null;
		
		// Class and price type are converted before the subtype is checked, so a bad enum value
		// fails even for a ticket that would later be rejected as an unknown type.
		TicketClass2 ticketClass = ticketClassConverter.convert(data.ticketClass);
		PriceType ticketPriceType = ticketPriceTypeConverter.convert(data.priceType);
		boolean isSpecial = data.isSpecial;
		Date validFrom = data.validFrom;
		Date validTo = data.validTo;
		String[] code = data.code;
		float price = data.price;
		String typeName = data.typeName;

		ValidationCode validationCode = new ValidationCode(code);
		
		// A legacy zone-set ticket becomes a day pass; its zone set goes through
		// TicketZoneSetConverter's first path, which parses the enum constant's name.
		if (data instanceof LegacyZoneSetTicket) {
			LegacyZoneSetTicket old = (LegacyZoneSetTicket) data;
			ZoneSpec zoneDescriptor = ticketZoneSetConverter.convert(old.zoneSet);
			// This converter always passes null as the final day pass argument, on both paths.
			result = new PurchasedDayPassTicket2(ticketClass, ticketPriceType, isSpecial, validFrom, validTo, validationCode, price, typeName, zoneDescriptor, null);
		} else if (data instanceof LegacyTicketWithStartStation) {
			LegacyTicketWithStartStation old = (LegacyTicketWithStartStation) data;
			// The station is converted before the inner subtype check, so a start-station ticket
			// of an unlisted subtype still has its station converted and then fails at the null
			// check below.
			Station2 station = stationConverter.convert(old.startStation);

			if (old instanceof LegacyZoneTicket) {
				LegacyZoneTicket zoneTicket = (LegacyZoneTicket) old;
				// Legacy zone tickets hold a plain zone count, so it is wrapped straight into
				// NumberOfZonesTicket without the zone set converter; for example zones 3 gives
				// NumberOfZonesTicket(3).
				result = new PurchasedZoneTicket2(ticketClass, ticketPriceType, isSpecial, validFrom, validTo, validationCode, price, typeName, station, new NumberOfZonesTicket(zoneTicket.zones));
			} else if (old instanceof LegacyLongTripTicket) {
				// Long trip tickets map to PurchasedRegularTicket, and short trip tickets to
				// PurchasedShortTripTicket2; both take only the station beyond the shared fields.
				result = new PurchasedRegularTicket(ticketClass, ticketPriceType, isSpecial, validFrom, validTo, validationCode, price, typeName, station);
			} else if (old instanceof LegacyShortTripTicket) {
				result = new PurchasedShortTripTicket2(ticketClass, ticketPriceType, isSpecial, validFrom, validTo, validationCode, price, typeName, station);
			}
		}
		// Null here means no branch matched: the ticket is neither a zone-set ticket nor a
		// start-station ticket, or it is a start-station ticket of some other subtype.
		if (result == null) {
			throw new ConversionException("Unknown ticket type");
		}
		return result;
	}

	@Override
	public com.albedor.android.wemlin.tickets.service.purchase.PurchasedTicket convert2(PurchasedTicket data) throws ConversionException {
		com.albedor.android.wemlin.tickets.service.purchase.PurchasedTicket result = null;

		TicketClass2 ticketClass = ticketClassConverter.convert(data.getTicketClass());
		PriceType ticketPriceType = ticketPriceTypeConverter.convert(data.getPriceType());
		boolean isSpecial = data.isSpecial();
		Date validFrom = data.getValidFrom();
		Date validTo = data.getValidTo();
		String[] code = data.getCode();
		float price = data.getPrice();
		String typeName = data.getTypeName();

		ValidationCode validationCode = new ValidationCode(code);
		
		// Same structure as convert1, with getters in place of fields and day-pass, zone, long
		// trip and short trip subtypes from the older model.
		if (data instanceof PurchasedDayPassTicket) {
			PurchasedDayPassTicket old = (PurchasedDayPassTicket) data;
			// The day pass zone descriptor goes through the zone set converter's generic convert,
			// so either a zone count or a zone set is accepted.
			ZoneSpec zoneDescriptor = ticketZoneSetConverter.convert(old.getZoneDescriptor());
			result = new PurchasedDayPassTicket2(ticketClass, ticketPriceType, isSpecial, validFrom, validTo, validationCode, price, typeName, zoneDescriptor, null);
		} else if (data instanceof PurchasedTicketWithStartStation) {
			PurchasedTicketWithStartStation old = (PurchasedTicketWithStartStation) data;
			Station2 station = stationConverter.convert(old.getStartStation());

			if (old instanceof PurchasedZoneTicket) {
				PurchasedZoneTicket zoneTicket = (PurchasedZoneTicket) old;
				// Unlike the legacy path, these zone tickets hold a ZoneDescriptor that can be a
				// count or a zone set, so it goes through TicketZoneSetConverter; a count
				// descriptor with a null value becomes one zone.
				ZoneSpec zoneDescriptor = ticketZoneSetConverter.convert(zoneTicket.getZoneDescriptor());
				result = new PurchasedZoneTicket2(ticketClass, ticketPriceType, isSpecial, validFrom, validTo, validationCode, price, typeName, station, zoneDescriptor);
			} else if (old instanceof PurchasedLongTripTicket) {
				result = new PurchasedRegularTicket(ticketClass, ticketPriceType, isSpecial, validFrom, validTo, validationCode, price, typeName, station);
			} else if (old instanceof PurchasedShortTripTicket) {
				result = new PurchasedShortTripTicket2(ticketClass, ticketPriceType, isSpecial, validFrom, validTo, validationCode, price, typeName, station);
			}
		}
		// Reached by a ticket of none of the handled subtypes, the same as the legacy path.
		if (result == null) {
			throw new ConversionException("Unknown ticket type");
		}
		return result;
	}
}
