/*
 * Specializes TicketDescriptions for zone-based tickets. getDescription, describeZone,
 * getDescriptionWithEndStation and createPurchasedTicketLines first try their own rules, such as
 * all-zones wording, day pass or connecting labels and start station lines. When those yield null,
 * they pass the same argument to the superclass. The static helpers return null for types they do
 * not handle, which triggers that fallback. Purchased-ticket lines are built with TextBuilder so
 * that labels come out bold.
 */
package com.albedor.android.wemlin.tickets.ui.ticketdescription;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.order.AbstractTicket;
import com.albedor.android.wemlin.tickets.service.order.DayPassTicket;
import com.albedor.android.wemlin.tickets.service.order.StartStationTicket;
import com.albedor.android.wemlin.tickets.service.order.ZoneTicket;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedDayPassTicket2;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedShortTripTicket2;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedZoneTicket2;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedRegularTicket;
import com.albedor.android.wemlin.tickets.service.purchase.StationTicket;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedTicket;
import com.albedor.android.wemlin.tickets.service.rest.response.Route;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;
import com.albedor.android.wemlin.tickets.service.ticket.TicketType;
import com.albedor.android.wemlin.tickets.service.ticket.ZoneSetTicket;
import com.albedor.android.wemlin.tickets.service.ticket.ZoneSpec;

/**
 * Default behavior for zone based ticket descriptions
 */
public final class ZoneTicketDescriber extends TicketDescriptions {

	@Override
	public final String getDescription(AbstractTicket aOrderTicket) {
		String description = null;
		// Only a day pass whose zones are a ZoneSetTicket covering all zones gets the fixed
		// all-zones text; anything else leaves description null and takes the inherited text.
		if (aOrderTicket instanceof DayPassTicket) {
			ZoneSpec zoneDescriptor = ((DayPassTicket)aOrderTicket).zoneDescriptor;
			if (zoneDescriptor instanceof ZoneSetTicket) {
				if (((ZoneSetTicket)zoneDescriptor).zoneSet.isAllZones()) {
					description = TicketsApplication.getInstance().getString(R.string.all_zones);
				}
			}
		}
		if (description == null) {
			description = super.getDescription(aOrderTicket);
		}
		return description;
	}

	@Override
	public final String describeZone(ZoneSpec aZoneDescriptor) {
		String description = null;
		// The same all-zones check, applied to any zone spec; partial sets and other spec types go
		// to the superclass.
		if (aZoneDescriptor instanceof ZoneSetTicket) {
			if (((ZoneSetTicket)aZoneDescriptor).zoneSet.isAllZones()) {
				description = TicketsApplication.getInstance().getString(R.string.all_zones);
			}
		}
		if (description == null) {
			description = super.describeZone(aZoneDescriptor);
		}
		return description;
	}

	@Override
	public final String getRouteDescription(Route aRoute) {
		// The zone text is kept only for route types other than long trip, short trip and zone
		// ticket. For ZONE_TICKET the private helper is used, so a non-ZoneSetTicket spec yields
		// null instead of the inherited text.
		String result = describeZone(aRoute.zoneDescriptor);
		if (TicketType.LONG_TRIP.equals(aRoute.type)) {
			result = TicketsApplication.getInstance().getString(R.string.long_trip);
		} else if (TicketType.SHORT_TRIP.equals(aRoute.type)) {
			result = TicketsApplication.getInstance().getString(R.string.short_trip);
		} else if (TicketType.ZONE_TICKET.equals(aRoute.type)) {
			result = describeZoneDescriptor(aRoute.zoneDescriptor);
		}
		return result;
	}

	@Override
	public final CharSequence getDescriptionWithEndStation(AbstractTicket aOrderTicket, Station2 endStation) {
		CharSequence description = null;
		// Both branches build the core text, and then the end station, multi-ride and special
		// prefixes are added in that order. A special return journey ending at X therefore reads:
		// special title, multi-ride text, X, a newline, then the zone text.
		if (aOrderTicket instanceof ZoneTicket) {
			ZoneTicket orderZoneTicket = (ZoneTicket) aOrderTicket;
			ZoneSpec zn = orderZoneTicket.zoneDescriptor;
			String descriptionFromZoneDescriptor = describeZoneDescriptor(zn);
			String additionalZonesText = getStartStationText(orderZoneTicket);
			// A start-station text, when present, replaces the zone count and gets the connecting
			// single ticket label; otherwise a null zone description leaves description null.
			if (additionalZonesText != null) {
				descriptionFromZoneDescriptor = TicketsApplication.getInstance().getString(R.string.connecting_single_ticket) + " "
						+ additionalZonesText;
			}
			description = descriptionFromZoneDescriptor;
		} else if (aOrderTicket instanceof DayPassTicket) {
			DayPassTicket orderDayPassTicket = (DayPassTicket) aOrderTicket;
			ZoneSpec zn = orderDayPassTicket.zoneDescriptor;
			// Partial-zone day passes use the day ticket label, or the connecting label once
			// validated, followed by the start-station text or else the zone count; if both are
			// null, nothing is formed here.
			if (!zn.isAllZones()) {
				String dayTicketText = TicketsApplication.getInstance().getString(R.string.day_ticket);
				if (orderDayPassTicket.validated) {
					dayTicketText = TicketsApplication.getInstance().getString(R.string.connecting_daypass_ticket);
				}
				String descriptionFromZoneDescriptor = describeZoneDescriptor(zn);
				String additionalZonesText = getStartStationText(orderDayPassTicket);
				if (additionalZonesText != null) {
					descriptionFromZoneDescriptor = additionalZonesText;
				}
				if (descriptionFromZoneDescriptor != null) {
					description = dayTicketText + " " + descriptionFromZoneDescriptor;
				}
			} else {
				description = TicketsApplication.getInstance().getString(R.string.day_ticket_all_zones_1_day);
			}
		}
		// Only text built in the branches above gets the end station line, because this runs
		// before the fallback.
		if (endStation != null && description != null) {
			description = endStation.getDisplayName() + "\n" + description;
		}
		// At this point description is non-null only for ZoneTicket or DayPassTicket inputs, which
		// are read as StartStationTicket to test returnJourney.
		if (description != null && ((StartStationTicket) aOrderTicket).returnJourney) {
			description = TicketsApplication.getInstance().getString(R.string.multi_ride_card) + " " + description;
		}
		if (description == null) {
			description = super.getDescriptionWithEndStation(aOrderTicket, endStation);
		}
		// This runs after the fallback, so the special prefix also reaches inherited descriptions.
		if (description != null && aOrderTicket.special) {
			description = TicketsApplication.getInstance().getString(R.string.special_ticket_title) + " " + description;
		}
		return description;
	}

	/**
	 * Has no superclass fallback: specs that are not a ZoneSetTicket give null, and partial sets
	 * are rendered from the display zone count through formatZoneCount.
	 */
	private static String describeZoneDescriptor(ZoneSpec aZoneDescriptor) {
		String description = null;
		if (aZoneDescriptor instanceof ZoneSetTicket) {
			if (((ZoneSetTicket)aZoneDescriptor).zoneSet.isAllZones()) {
				description = TicketsApplication.getInstance().getString(R.string.all_zones);
			} else {
				int zoneCount = ((ZoneSetTicket)aZoneDescriptor).getDisplayZoneCount().intValue();
				description = formatZoneCount(zoneCount);
			}
		}
		return description;
	}

	@Override
	public final TicketDescription createPurchasedTicketLines(PurchasedTicket aTicket) {
		// A branch can leave this null, for example a zone ticket whose zones are not a
		// ZoneSetTicket; such cases go to the superclass at the end.
		TicketDescription ticketDescription = null;
		TicketsApplication instance = TicketsApplication.getInstance();
		String single = instance.getString(R.string.single_ticket);
		// Regular and short-trip tickets use two lines. The top line comes from
		// describeStartStation, which is null for tickets that are not a StationTicket. The bottom
		// line is the bold trip type, a break and the single-ride text.
		if (aTicket instanceof PurchasedRegularTicket) {
			// Text for a long distance ticket
			String longTrip = instance.getString(R.string.long_trip);
			String oneSingleRide = instance.getString(R.string.one_single_ride);
			CharSequence descriptionLineBottom = TextBuilder.createFormatted(longTrip).appendLineBreak().append(oneSingleRide).text;
			CharSequence lineTopStartStation = describeStartStation(aTicket, single);
			ticketDescription = new TicketDescription(lineTopStartStation, descriptionLineBottom);
		} else if (aTicket instanceof PurchasedShortTripTicket2) {
			String shortTrip = instance.getString(R.string.short_trip);
			String oneSingleRide = instance.getString(R.string.one_single_ride);
			CharSequence descriptionLineBottom = TextBuilder.createFormatted(shortTrip).appendLineBreak().append(oneSingleRide).text;
			CharSequence lineTopStartStation = describeStartStation(aTicket, single);
			ticketDescription = new TicketDescription(lineTopStartStation, descriptionLineBottom);
		} else if (aTicket instanceof PurchasedZoneTicket2) {
			PurchasedZoneTicket2 purchasedZoneTicket = (PurchasedZoneTicket2) aTicket;
			ZoneSpec zone = purchasedZoneTicket.zones;
			String singleTicketUpper = single;
			// Validated tickets swap to the connecting label; zone tickets and day passes put the
			// label and the zones on the top line and leave the bottom line null.
			if (purchasedZoneTicket.validated) {
				singleTicketUpper = instance.getString(R.string.connecting_single_ticket);
			}
			if (zone instanceof ZoneSetTicket) {
				if (zone.isAllZones()) {
					// Newlines in the resource text become <br/> tags, the same break that
					// appendLineBreak inserts, before the text is bolded.
					String zoneDescription = instance.getString(R.string.all_zones_for_ticket).replace("\n", "<br/>");
					ticketDescription = new TicketDescription(TextBuilder.createFormatted(singleTicketUpper).appendLineBreak().appendFormatted(zoneDescription).text, null);
				} else {
					String  zoneDescription = super.describeZone(zone);
					ticketDescription = new TicketDescription(TextBuilder.createFormatted(singleTicketUpper).appendLineBreak().appendFormatted(zoneDescription).text, null);
				}
			}
		} else if (aTicket instanceof PurchasedDayPassTicket2) {
			PurchasedDayPassTicket2 purchasedDayPass = (PurchasedDayPassTicket2) aTicket;
			String dayTicketUpper = instance.getString(R.string.day_ticket);
			if (purchasedDayPass.validated) {
				dayTicketUpper = instance.getString(R.string.connecting_daypass_ticket);
			}
			ZoneSpec zone = purchasedDayPass.zones;
			if (zone instanceof ZoneSetTicket) {
				if (!zone.isAllZones()) {
					String zoneDescription = super.describeZone(zone);
					ticketDescription = new TicketDescription(TextBuilder.createFormatted(dayTicketUpper).appendLineBreak().appendFormatted(zoneDescription).text, null);
				} else {
					String zoneDescription = instance.getString(R.string.all_zones_for_ticket).replace("\n", "<br/>");
					ticketDescription = new TicketDescription(TextBuilder.createFormatted(dayTicketUpper).appendLineBreak().appendFormatted(zoneDescription).text, null);
				}

			}
		}
		if (ticketDescription == null) {
			ticketDescription = super.createPurchasedTicketLines(aTicket);
		}
		return ticketDescription;
	}

	/**
	 * Returns null for tickets that are not a StationTicket. When the station name equals its
	 * place, the place is shown once in bold; otherwise the plain name sits on its own line above
	 * the bold place.
	 */
	private static CharSequence describeStartStation(PurchasedTicket aTicket, String single) {
		CharSequence descriptionLineTopStartStation = null;
		if (aTicket instanceof StationTicket) {
			StationTicket stationTicket = (StationTicket) aTicket;
			Station2 station = stationTicket.startStation;
			if (station.stationName.equals(station.place)) {
				descriptionLineTopStartStation = TextBuilder.createFormatted(single).appendLineBreak().appendFormatted(station.place).text;
			} else {
				descriptionLineTopStartStation = TextBuilder.createFormatted(single).appendLineBreak().append(station.stationName).appendLineBreak().appendFormatted(station.place).text;
			}
		}
		return descriptionLineTopStartStation;
	}
}
