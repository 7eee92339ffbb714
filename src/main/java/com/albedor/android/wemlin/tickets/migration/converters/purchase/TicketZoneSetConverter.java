/*
 * Builds the current zone spec from a legacy zone-set enum or from an older ZoneDescriptor. Legacy
 * input and ZoneSetDescriptor both pass their enum constant's name through ZoneSet.parse and yield
 * a ZoneSetTicket. A NumberOfZonesDescriptor yields a NumberOfZonesTicket instead.
 */
package com.albedor.android.wemlin.tickets.migration.converters.purchase;

import ch.legacy.app.tickets.service.model.ticket.LegacyTicketZoneSet;

import com.albedor.android.wemlin.tickets.migration.convert.ConversionException;
import com.albedor.android.wemlin.tickets.migration.convert.DataConverter;
import com.albedor.android.wemlin.tickets.service.ticket.NumberOfZonesTicket;
import com.albedor.android.wemlin.tickets.service.ticket.ZoneSet;
import com.albedor.android.wemlin.tickets.service.ticket.ZoneSetTicket;
import com.albedor.android.wemlin.tickets.service.ticket.ZoneSpec;
import com.albedor.android.wemlin.tickets.service.model.NumberOfZonesDescriptor;
import com.albedor.android.wemlin.tickets.service.model.ZoneDescriptor;
import com.albedor.android.wemlin.tickets.service.model.ZoneSetDescriptor;

public class TicketZoneSetConverter extends DataConverter<LegacyTicketZoneSet, ZoneDescriptor, ZoneSpec> {

	@Override
	protected boolean shouldConvert1(Object data) {
		return data instanceof LegacyTicketZoneSet;
	}

	@Override
	protected boolean shouldConvert2(Object data) {
		return data instanceof ZoneDescriptor;
	}

	@Override
	public ZoneSpec convert1(LegacyTicketZoneSet data) throws ConversionException {
		// The constant name must be a string ZoneSet.parse understands, since no mapping table
		// stands between the two models.
		return new ZoneSetTicket(ZoneSet.parse(data.name()));
	}

	@Override
	public ZoneSpec convert2(ZoneDescriptor data) throws ConversionException {
		ZoneSpec result = null;
		if (data instanceof NumberOfZonesDescriptor) {
			Integer zones = ((NumberOfZonesDescriptor) data).getZoneDescription();
			// A missing zone count falls back to one zone, so a descriptor holding null gives
			// NumberOfZonesTicket(1).
			if (zones == null) {
				zones = Integer.valueOf(1);
			}
			result = new NumberOfZonesTicket(zones.intValue());
		} else if (data instanceof ZoneSetDescriptor) {
			ZoneSet ticketZoneSet = ZoneSet.parse(((ZoneSetDescriptor) data).getZoneDescription().name());
			result = new ZoneSetTicket(ticketZoneSet);
		}
		// A ZoneDescriptor of any other subtype leaves result null and is rejected with
		// IllegalArgumentException, not ConversionException.
		if (result == null) {
			reportObjectCanNotBeHandledByThisConverter(data);
		}
		return result;
	}
}
