/*
 * Maps a ticket class enum from the legacy model or from the older service model to TicketClass2
 * by constant name. Both paths look up the input constant's name with valueOf, so the two source
 * enums must use the same constant names as TicketClass2. A name with no match throws
 * IllegalArgumentException, not ConversionException.
 */
package com.albedor.android.wemlin.tickets.migration.converters.purchase;

import ch.legacy.app.tickets.service.model.ticket.LegacyTicketClass;

import com.albedor.android.wemlin.tickets.migration.convert.ConversionException;
import com.albedor.android.wemlin.tickets.migration.convert.DataConverter;
import com.albedor.android.wemlin.tickets.service.ticket.TicketClass2;
import com.albedor.android.wemlin.tickets.service.model.TicketClass;

public class TicketClassConverter extends DataConverter<LegacyTicketClass, TicketClass, TicketClass2> {
	
	@Override
	protected boolean shouldConvert1(Object data) {
		return data instanceof LegacyTicketClass;
	}

	@Override
	protected boolean shouldConvert2(Object data) {
		return data instanceof TicketClass;
	}

	@Override
	public TicketClass2 convert1(LegacyTicketClass data) throws ConversionException {
		return TicketClass2.valueOf(data.name());
	}

	@Override
	public TicketClass2 convert2(TicketClass data) throws ConversionException {
		return TicketClass2.valueOf(data.name());
	}
}
