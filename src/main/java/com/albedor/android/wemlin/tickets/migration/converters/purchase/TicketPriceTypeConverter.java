/*
 * Maps a ticket price type from the legacy enum or from the older service enum to PriceType by
 * constant name. Each path passes the input's name() to PriceType.valueOf, so a constant must
 * exist in PriceType under exactly the same name. Otherwise valueOf throws
 * IllegalArgumentException instead of the declared ConversionException.
 */
package com.albedor.android.wemlin.tickets.migration.converters.purchase;

import ch.legacy.app.tickets.service.model.ticket.LegacyTicketPriceType;

import com.albedor.android.wemlin.tickets.migration.convert.ConversionException;
import com.albedor.android.wemlin.tickets.migration.convert.DataConverter;
import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.model.TicketPriceType;

public class TicketPriceTypeConverter extends DataConverter<LegacyTicketPriceType, TicketPriceType, PriceType> {
	@Override
	protected boolean shouldConvert1(Object data) {
		return data instanceof LegacyTicketPriceType;
	}

	@Override
	protected boolean shouldConvert2(Object data) {
		return data instanceof TicketPriceType;
	}

	@Override
	public PriceType convert1(LegacyTicketPriceType data) throws ConversionException {
		return PriceType.valueOf(data.name());
	}

	@Override
	public PriceType convert2(TicketPriceType data) throws ConversionException {
		return PriceType.valueOf(data.name());
	}
}
