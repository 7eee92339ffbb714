/*
 * Builds the localized display texts for tickets: order tickets (AbstractTicket), route
 * suggestions (Route), purchased tickets, and multi-ride cards with their price and validity
 * lines. Each public method checks the runtime type with an instanceof chain, and the first
 * matching branch wins. Zone wording is shared through describeZone, formatZoneCount and
 * getZoneLabel, so changes there affect every text built here. All strings come from
 * TicketsApplication.getInstance(), so the application singleton must exist before any method is
 * called. The class keeps no state of its own.
 */
package com.albedor.android.wemlin.tickets.ui.ticketdescription;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.ticket.NumberOfZonesTicket;
import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.ticket.TicketClass2;
import com.albedor.android.wemlin.tickets.service.ticket.TicketType;
import com.albedor.android.wemlin.tickets.service.ticket.ZoneSet;
import com.albedor.android.wemlin.tickets.service.ticket.ZoneSetTicket;
import com.albedor.android.wemlin.tickets.service.ticket.ZoneSpec;
import com.albedor.android.wemlin.tickets.service.order.AbstractTicket;
import com.albedor.android.wemlin.tickets.service.order.ConnectingTicket;
import com.albedor.android.wemlin.tickets.service.order.DayPassTicket;
import com.albedor.android.wemlin.tickets.service.order.EndStationTicket;
import com.albedor.android.wemlin.tickets.service.order.LongTripTicket;
import com.albedor.android.wemlin.tickets.service.order.NightTicket;
import com.albedor.android.wemlin.tickets.service.order.NineOClockDayPassTicket;
import com.albedor.android.wemlin.tickets.service.order.ShortTripTicket;
import com.albedor.android.wemlin.tickets.service.order.StartStationTicket;
import com.albedor.android.wemlin.tickets.service.order.ZoneTicket;
import com.albedor.android.wemlin.tickets.service.purchase.MultiCardTicket;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedDayPassTicket2;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedNightTicket;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedNineOClockDayPassTicket;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedRegularTicket;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedShortTripTicket2;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedZoneTicket2;
import com.albedor.android.wemlin.tickets.service.purchase.StationTicket;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedTicket;
import com.albedor.android.wemlin.tickets.service.rest.response.Route;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;
import com.albedor.android.wemlin.tickets.ui.util.DateFormats;
import com.albedor.android.wemlin.tickets.ui.util.HtmlText;

import java.security.InvalidParameterException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;

/**
 * Utility functions for formatting tickets and ticket descriptions.
 */
public class TicketDescriptions {

    /**
     * Returns the ticket description for the given ticket.
     * @return the ticket description.
     */
    public String getDescription(AbstractTicket ticket) {
        // Gives the same text as getTicketText. A ticket type that no branch of buildTicketText
        // handles yields no text.
        return buildTicketText(ticket);
    }
    
    /**
     * Builds a ticket description with the given end station (if it is != null).
     * @return the ticket description.
     */
    public CharSequence getDescriptionWithEndStation(AbstractTicket ticket, Station2 endStation) {
    	// A null here means no short form has been chosen yet. The branches below may pick a
    	// compact title, and anything left null falls back to the full text from buildTicketText.
    	// The short forms skip the special-ticket prefix that buildTicketText adds.
    	String ticketText = null;
    	if (ticket instanceof NineOClockDayPassTicket) {
    		ticketText = TicketsApplication.getInstance().getString(R.string.nine_o_clock_daypass_ticket_description_top);
    	}
    	else if (ticket instanceof NightTicket) {
    		ticketText = TicketsApplication.getInstance().getString(R.string.night_ticket);
    	}
        else if (ticket instanceof DayPassTicket) {
            ZoneSpec zones = ((DayPassTicket)ticket).zoneDescriptor;
            // Only a zone-set day pass covering all zones gets the short one-day all-zones title.
            // Every other day pass falls through to buildTicketText, which adds the day ticket
            // title and the zone text.
            if (zones instanceof ZoneSetTicket && zones.isAllZones()) {
                ticketText = TicketsApplication.getInstance().getString(R.string.day_ticket_all_zones_1_day);
            }
        }
        else if (ticket instanceof LongTripTicket) {
        	// A long trip without an end station also reaches the long trip text, but through
        	// buildTicketText, so it keeps the special prefix there.
        	if (endStation != null) {
        		ticketText = TicketsApplication.getInstance().getString(R.string.long_trip);
        	}
        }
    	
    	if (ticketText == null) {
    		ticketText = buildTicketText(ticket);
    	}
    	
    	// The end station's display name goes on its own line above the ticket text, giving
    	// "<station>\n<ticket text>".
    	if (endStation != null) {
    		String endStationText = endStation.getDisplayName();
    		ticketText = endStationText + "\n" + ticketText;
    	}
    	
    	// This prefix is added after the end station step, so the multi-ride label ends up in
    	// front of the station name on the first line: "<multi-ride> <station>\n<ticket text>".
    	if ((ticket instanceof StartStationTicket) && ((StartStationTicket)ticket).returnJourney) {
    		ticketText = TicketsApplication.getInstance().getString(R.string.multi_ride_card) + " " + ticketText;
    	}
    	
    	return ticketText;
    }

    /**
     * Public final entry point that gives the same result as getDescription.
     */
    public final String getTicketText(AbstractTicket ticket) {
    	return buildTicketText(ticket);
    }

    /**
     * Branches are tried in order and only the first matching type sets the text. A ticket
     * matching none of them leaves the text null before the special check.
     */
    private String buildTicketText(AbstractTicket ticket) {
        String ticketText = null;
        if (ticket instanceof LongTripTicket) {
            ticketText = TicketsApplication.getInstance().getString(R.string.long_trip);
        }
        else if (ticket instanceof ShortTripTicket) {
            ticketText = TicketsApplication.getInstance().getResources().getString(R.string.short_trip);
        }
        else if (ticket instanceof ZoneTicket) {
            ZoneTicket zt = (ZoneTicket) ticket;
            ZoneSpec zones = zt.zoneDescriptor;
            String zoneText = describeZone(zones);

            // getStartStationText returns text only for validated tickets with a zone-set
            // descriptor. When it does, its additional-zones or all-zones text replaces the plain
            // zone description.
            String additionalZonesText = getStartStationText(zt);
            if (additionalZonesText != null) {
                zoneText = additionalZonesText;
            }
            
            ticketText = zoneText;
            // A validated zone ticket is shown as a connecting ticket, e.g. "<connecting single>
            // <zone text>".
            if (zt.validated) {
            	ticketText = TicketsApplication.getInstance().getString(R.string.connecting_single_ticket) + " " + zoneText;
            }
        }
        else if (ticket instanceof NineOClockDayPassTicket) {
        	ticketText = TicketsApplication.getInstance().getString(R.string.nine_o_clock_daypass_ticket_description_top);
        }
        else if (ticket instanceof NightTicket) {
        	ticketText = TicketsApplication.getInstance().getString(R.string.night_ticket);
        }
        else if (ticket instanceof DayPassTicket) {
            DayPassTicket dayPassTicket = (DayPassTicket) ticket;

            String dayPassTitle = TicketsApplication.getInstance().getString(R.string.day_ticket);
            // A validated day pass swaps its title for the connecting day pass title. The zone
            // text is still appended after the title below.
            if (dayPassTicket.validated) {
                dayPassTitle = TicketsApplication.getInstance().getString(R.string.connecting_daypass_ticket);
            }
            
            ZoneSpec zones = dayPassTicket.zoneDescriptor;
            String zoneText = describeZone(zones);

            String additionalZonesText = getStartStationText(dayPassTicket);
            if (additionalZonesText != null) {
                zoneText = additionalZonesText;
            }
            ticketText = dayPassTitle + " " + zoneText;
        }
        else if (ticket instanceof EndStationTicket) {
        	Station2 endStation = ((EndStationTicket)ticket).endStation;
        	// R.string.to is used as a format pattern with the end station's display name filled
        	// in. This line needs endStation to be non-null.
        	ticketText = String.format(TicketsApplication.getInstance().getString(R.string.to), endStation.getDisplayName());
        }
        else if (ticket instanceof ConnectingTicket) {
        	ticketText = TicketsApplication.getInstance().getString(R.string.connecting_ticket);
        }
        
        // Applies after every branch, so special tickets of any handled type get the special title
        // in front.
        if (ticket.special) {
            ticketText = TicketsApplication.getInstance().getResources().getString(R.string.special_ticket_title) + " " + ticketText;
        }
        
        return ticketText;
    }

    /**
     * Calculates a text for the zone and the station if there is an open ticket usable (validated = true). 
     * @return either "X additional zones" or "all zones", or null.
     */
    protected static String getStartStationText(StartStationTicket startStationTicket) {
        // Returns null unless the ticket is validated and is a ZoneTicket or DayPassTicket with a
        // zone-set descriptor. A null result makes callers keep the describeZone text.
        String text = null;
        
        if (startStationTicket.validated) {
            if (startStationTicket instanceof ZoneTicket) {
                ZoneTicket zt = (ZoneTicket) startStationTicket;
                ZoneSpec zone = zt.zoneDescriptor;
                if (zone instanceof ZoneSetTicket) {
                    // Compares the ticket's own zone set with its discount zone set. The result
                    // counts the zones the ticket covers beyond the discount.
                    text = describeAdditionalZones(((ZoneSetTicket) zone).zoneSet, zt.discount);
                }
            } 
            else if (startStationTicket instanceof DayPassTicket) {
                DayPassTicket dpt = (DayPassTicket) startStationTicket;
                ZoneSpec zones = dpt.zoneDescriptor;
                if (zones instanceof ZoneSetTicket) {
                    text = describeAdditionalZones(((ZoneSetTicket) zones).zoneSet, dpt.discount);
                }
            }
        }
        
        return text;
    }

    /**
     * Returns a description of the difference between both zone sets.
     * @return a description like "2 additional zones" or "all zones".
     */
    private static String describeAdditionalZones(ZoneSet openTicketZoneSet, ZoneSet ticketZoneSet) {
        // Returns the all-zones text when the first set covers all zones. Otherwise it counts the
        // zones of the first set that are not in the second. Example: first set {A, B, C} and
        // second set {A} leave {B, C}, giving "2 " followed by the plural additional-zones label.
        String text = null;
        
        if (openTicketZoneSet.isAllZones()) {
            text = TicketsApplication.getInstance().getString(R.string.all_zones);
        }
        else {
            int zoneCount = 0;
            // A null or all-zones second set throws and is caught here. zoneCount then stays 0 and
            // the text becomes "0 " followed by the plural label.
            try {
                // only some cases will cause an exception:
                //   - ticket is all zones 
                //   - ok: open ticket is all zones (see above)
                //   - ticket is null
                
                if (ticketZoneSet == null || ticketZoneSet.isAllZones()) {
                    throw new InvalidParameterException("ticketZoneSet for subtraction must not be null or all zones");
                }
                if (openTicketZoneSet.isAllZones()) {
                    throw new InvalidParameterException("Can not subtract zones from zone set with all zones");
                }
                
                // do the math...
                LinkedHashSet<String> additionalZones = new LinkedHashSet<String>();
                // The LinkedHashSet drops duplicate zones and keeps the first set's order before
                // the second set's zones are removed.
                additionalZones.addAll(openTicketZoneSet.zones);
                for (String zone : ticketZoneSet.zones) {
                    additionalZones.remove(zone);
                }
                // The count is taken from a ZoneSet built from the remaining zones, not directly
                // from the working set.
                zoneCount = ZoneSet.of(additionalZones.toArray(new String[additionalZones.size()])).zones.size();
            }
            catch (InvalidParameterException e) {
            }
            
            // Only exactly one zone uses the singular label; zero and any larger count use the
            // plural.
            String zoneLabel = (zoneCount == 1 ? TicketsApplication.getInstance().getString(R.string.additional_zone) 
                    : TicketsApplication.getInstance().getString(R.string.additional_zones));
            text = zoneCount + " " + zoneLabel;
        }
        
        return text;
    }
    
    /**
     * Starts from describeZone and overrides it by route type. The constant-first equals calls
     * tolerate a null type, which keeps the describeZone text.
     */
    public String getRouteDescription(Route r) {
        String zoneLabel = describeZone(r.zoneDescriptor);
        
        if (TicketType.LONG_TRIP.equals(r.type)) {
            zoneLabel = TicketsApplication.getInstance().getString(R.string.long_trip);
        }
        else if (TicketType.SHORT_TRIP.equals(r.type)) {
            zoneLabel = TicketsApplication.getInstance().getString(R.string.short_trip);
        }
        else if (TicketType.ZONE_TICKET.equals(r.type)) {
            // Zone routes show a count instead of zone names. For example, a NumberOfZonesTicket
            // with 3 zones gives "3 " followed by the plural zones label.
            if (r.zoneDescriptor instanceof NumberOfZonesTicket) {
                zoneLabel = formatZoneCount(Integer.valueOf(((NumberOfZonesTicket)r.zoneDescriptor).zones));
            }
            else if (r.zoneDescriptor instanceof ZoneSetTicket) {
                ZoneSetTicket setTicket = (ZoneSetTicket) r.zoneDescriptor;
                if (setTicket.zoneSet.isAllZones()) {
                    zoneLabel = TicketsApplication.getInstance().getString(R.string.all_zones);
                }
                else {
                    // Non-all zone sets are counted with getDisplayZoneCount rather than the size
                    // of the set.
                    zoneLabel = formatZoneCount(setTicket.getDisplayZoneCount());
                }
            }
            else {
                // For any other descriptor type, describeZone gives null, so the label is null.
                zoneLabel = describeZone(r.zoneDescriptor);
            }
        }
        
        return zoneLabel;
    }

    /**
     * The top line starts with the start station for StationTicket purchases, and the type
     * branches below then set a bottom line or replace the top line. A type that matches no branch
     * returns null.
     */
    public TicketDescription createPurchasedTicketLines(PurchasedTicket purchasedTicket) {
        CharSequence bottomLine = null;
        TicketDescription ticketDescription = null;
        
        CharSequence topLine = null;
        if (purchasedTicket instanceof StationTicket) {
            Station2 startStation = ((StationTicket) purchasedTicket).startStation;
            // A StationTicket without a start station leaves the top line null.
            if (startStation != null) {
                String stationName = startStation.stationName;
                String place = startStation.place;
                // When the station name equals its place, a single bold name is shown. Otherwise
                // the name and the place go on two lines.
                if (stationName.equals(place)) {
                    topLine = HtmlText.bold(stationName);
                } else {
                    topLine =  new TextBuilder(stationName).appendLineBreak().appendFormatted(place).text;
                }
            }
        }
        
        if (purchasedTicket instanceof PurchasedRegularTicket) {
            String longTrip = TicketsApplication.getInstance().getString(R.string.long_trip);
            bottomLine = HtmlText.bold(longTrip);
            ticketDescription = new TicketDescription(topLine, bottomLine);
        }
        else if (purchasedTicket instanceof PurchasedShortTripTicket2) {
            String shortTrip = TicketsApplication.getInstance().getString(R.string.short_trip);
            bottomLine = HtmlText.bold(shortTrip);
            ticketDescription = new TicketDescription(topLine, bottomLine);
        }
        else if (purchasedTicket instanceof PurchasedZoneTicket2) {
            PurchasedZoneTicket2 zt = (PurchasedZoneTicket2) purchasedTicket;
            ZoneSpec zones = zt.zones;
            // Zone text is taken from the application's TicketDescriptions instance rather than
            // from this object.
            String zoneText = TicketsApplication.getInstance().getTicketDescriptions().describeZone(zones);
            
            // A validated zone ticket replaces the station top line with three lines: the
            // connecting label, the zone text and the purchase message. It has no bottom line.
            if (zt.validated) {
                topLine = TextBuilder.createFormatted(TicketsApplication.getInstance().getString(R.string.connecting_single_ticket))
                    .appendLineBreak().appendFormatted(zoneText)
                    .appendLineBreak().append(TicketsApplication.getInstance().getString(R.string.connecting_ticket_purchase_message)).text;
                ticketDescription = new TicketDescription(topLine, null);
            } else {
                bottomLine = HtmlText.bold(zoneText);
                ticketDescription = new TicketDescription(topLine, bottomLine);
            }
        }
        else if (purchasedTicket instanceof PurchasedNineOClockDayPassTicket) {
        	// The nine o'clock day pass puts both of its description strings in the top line, so
        	// any station text is dropped.
        	topLine = TextBuilder.createFormatted(TicketsApplication.getInstance().getString(R.string.nine_o_clock_daypass_ticket_description_top))
        			.appendLineBreak().append(TicketsApplication.getInstance().getString(R.string.nine_o_clock_daypass_ticket_description_bottom)).text;
        	ticketDescription = new TicketDescription(topLine, null);
        }
        else if (purchasedTicket instanceof PurchasedNightTicket) {
        	topLine = TextBuilder.createFormatted(TicketsApplication.getInstance().getString(R.string.night_ticket)).text;
        	ticketDescription = new TicketDescription(topLine, null);
        }
        else if (purchasedTicket instanceof PurchasedDayPassTicket2) {
            PurchasedDayPassTicket2 dt = (PurchasedDayPassTicket2) purchasedTicket;
            ZoneSpec zones = dt.zones;
            
            String title = TicketsApplication.getInstance().getString(R.string.day_ticket);
            if (dt.validated) {
                title = TicketsApplication.getInstance().getString(R.string.connecting_daypass_ticket);
            }
            
            String description = TicketsApplication.getInstance().getTicketDescriptions().describeZone(zones);
            // Zone-set day passes show title and zones in the top line only. Number-of-zones
            // passes either get the three-line connecting layout or keep the station top line with
            // "title zones" as the bottom line. Any other ZoneSpec leaves the result null.
            if (zones instanceof ZoneSetTicket) {
                topLine = TextBuilder.createFormatted(title).appendLineBreak().append(description).text;
                ticketDescription = new TicketDescription(topLine, null);
            } else if (zones instanceof NumberOfZonesTicket) {
                if (dt.validated) {
                    topLine = TextBuilder.createFormatted(title).appendLineBreak()
                            .appendFormatted(description)
                            .appendLineBreak().append(TicketsApplication.getInstance().getString(R.string.connecting_ticket_purchase_message)).text;
                    ticketDescription = new TicketDescription(topLine, null);
                } else {
                    bottomLine = TextBuilder.createFormatted(title).appendSpace().appendFormatted(description).text;
                    ticketDescription = new TicketDescription(topLine, bottomLine);
                }
            }
        }
        
        return ticketDescription;
    }

    /**
     * Builds the description of a purchased ticket.
     * @return the description of the purchased ticket.
     */
    public final String getPurchasedDescription(PurchasedTicket purchasedTicket) {
    	// Passes true so the start station is included where the ticket type shows one.
    	return buildPurchasedDescription(purchasedTicket, true);
    }
    
    /**
     * showStartStationIfAny is false only in the recursive call for a multi-card prototype, so the
     * nested text has no station.
     */
    private String buildPurchasedDescription(PurchasedTicket purchasedTicket, boolean showStartStationIfAny) {
	
		String description = null;
		TicketsApplication app = TicketsApplication.getInstance();
		
	    if (purchasedTicket instanceof PurchasedRegularTicket) {
	        PurchasedRegularTicket pt = (PurchasedRegularTicket) purchasedTicket;
	        String start = "";
	        if (showStartStationIfAny) {
            	// Dereferences the start station when it is shown, so the ticket must carry one.
            	// Trip tickets join the station and the type with " - ".
            	start = pt.startStation.getDisplayName() + " - ";
	        }
	        description = start + app.getString(R.string.long_trip);
	    }
	    else if (purchasedTicket instanceof PurchasedShortTripTicket2) {
	        PurchasedShortTripTicket2 pt = (PurchasedShortTripTicket2) purchasedTicket;
	        String start = "";
	        if (showStartStationIfAny) {
            	start = pt.startStation.getDisplayName() + " - ";
            }
	        description = start + app.getString(R.string.short_trip);
	    }
	    else if (purchasedTicket instanceof PurchasedZoneTicket2) {
	        PurchasedZoneTicket2 zt = (PurchasedZoneTicket2) purchasedTicket;
	        ZoneSpec zones = zt.zones;
	        boolean specialConnectingTicket = zt.validated;    // connecting tickets do not show a start station here
	        
	        String start = "";
	        if (showStartStationIfAny && !specialConnectingTicket) {
	        	// Zone tickets join the station and the zone text with a single space, not with "
	        	// - ".
	        	start = zt.startStation.getDisplayName() + " ";
	        }
	        
	        description = start + describeZone(zones);
	        
	        if (specialConnectingTicket) {
	            // The connecting label goes in front of the zone text, e.g. "<connecting single>
	            // <zone text>".
	            description = app.getString(R.string.connecting_single_ticket) + " " + description;
	        }
	    }
	    else if (purchasedTicket instanceof PurchasedNightTicket) {
	    	description = app.getString(R.string.night_ticket);
	    }
	    else if (purchasedTicket instanceof PurchasedNineOClockDayPassTicket) {
	    	description = app.getString(R.string.nine_o_clock_daypass_summary_description);
	    }
	    else if (purchasedTicket instanceof PurchasedDayPassTicket2) {
	        PurchasedDayPassTicket2 dt = (PurchasedDayPassTicket2) purchasedTicket;
	        ZoneSpec zones = dt.zones;
	        
	        // Only a zone-set day pass covering all zones gets the short one-day all-zones text.
	        // The null check below then builds "title zones" for all other day passes.
	        if (zones instanceof ZoneSetTicket && zones.isAllZones()) {
	            description = app.getString(R.string.day_ticket_all_zones_1_day);
	        }
	        if (description == null) {
	            String title = app.getString(R.string.day_ticket);
	            if (dt.validated) {
	                title = app.getString(R.string.connecting_daypass_ticket);
	            }
	            description = title + " " + describeZone(zones);
	        }
	    }
        else if (purchasedTicket instanceof MultiCardTicket) {
        	// Prefixes the multi-ride label to the prototype's own description, built without its
        	// start station, e.g. "<multi-ride> <long trip>". The prototype must be non-null.
        	MultiCardTicket mcTicket = (MultiCardTicket) purchasedTicket;
        	description = app.getString(R.string.multi_ride_card) + " ";
            PurchasedTicket prototype = mcTicket.prototype;
            description += buildPurchasedDescription(prototype, false);
        }

	    return description;
    }
    
    /**
     * NumberOfZonesTicket gives a count such as "2 <zones>". A ZoneSetTicket equal to ZoneSet.ALL
     * gives the all-zones text, and any other set gives the count label followed by the output of
     * joinWithSpaces. A null or other ZoneSpec returns null.
     */
    protected String describeZone(ZoneSpec zones) {
        String description = null;
        
        if (zones instanceof NumberOfZonesTicket) {
            int zoneCount = ((NumberOfZonesTicket)zones).zones;
	        description = formatZoneCount(Integer.valueOf(zoneCount));
        } else if (zones instanceof ZoneSetTicket) {
            ZoneSet zoneSet = ((ZoneSetTicket) zones).zoneSet;
            if(ZoneSet.ALL.equals(zoneSet)) {
                description = TicketsApplication.getInstance().getString(R.string.all_zones);
            } else {
                int zoneCount = zoneSet.zones.size();
                String zoneText = getZoneLabel(zoneCount);
                description = zoneText + " " + zoneSet.joinWithSpaces();
            }
        }
        
        return description;
    }

    /**
     * Picks the singular label only when the count is exactly 1. Zero and larger counts get the
     * plural label.
     */
    public static String getZoneLabel(int zoneCount) {
		String zoneLabel = (zoneCount == 1 ? TicketsApplication.getInstance().getResources().getString(R.string.zone) 
		        : TicketsApplication.getInstance().getString(R.string.zones));
		return zoneLabel;
    }
    
	/**
	 * Example: 3 gives "3 " followed by the plural zones label, and 1 gives "1 " followed by the
	 * singular label.
	 */
	public static String formatZoneCount(int zoneCount) {
		String zoneLabel = getZoneLabel(zoneCount);
		return zoneCount + " " + zoneLabel;
	}

    public final TicketDescription createMultiCardLines(MultiCardTicket multiCardTicket) {
    
        // The decimal separator is forced to '.', so a price of 12.5 becomes "12.50" in any
        // locale. "CHF " is put in front further down.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
        symbols.setDecimalSeparator('.');
        DecimalFormat f = new DecimalFormat("0.00", symbols);
        
        // A day pass prototype gets a two-line header built below instead of the one-line type
        // text.
        boolean isDaypass = multiCardTicket.prototype instanceof PurchasedDayPassTicket2;

        String validTo = DateFormats.dateFormat.get().format(multiCardTicket.multiCardValidTo);

		String abbreviatedPriceType = null;
        PurchasedTicket ticket = multiCardTicket.prototype;
        // HALF_PRICE maps to the reduced abbreviation and every other price type maps to adult.
        // priceType must be non-null, since equals is called on it.
        if (ticket.priceType.equals(PriceType.HALF_PRICE)) {
            abbreviatedPriceType = TicketsApplication.getInstance().getString(R.string.reduced_short);
        }
        else {
            abbreviatedPriceType = TicketsApplication.getInstance().getString(R.string.adult_short);
        }
        
        String abbreviatedTicketType = null;
        // The constant-first comparison means a null or non-first class falls back to the
        // second-class label.
        if (TicketClass2.FIRST.equals(ticket.ticketClass)) {
        	abbreviatedTicketType = TicketsApplication.getInstance().getString(R.string.first_class_number);
        }
        else {
        	abbreviatedTicketType = TicketsApplication.getInstance().getString(R.string.second_class_number);
        }
        abbreviatedTicketType += " " + TicketsApplication.getInstance().getString(R.string.ticket_class_suffix);
        
        String price = String.valueOf(f.format(multiCardTicket.price));
        String mfk = TicketsApplication.getInstance().getString(R.string.mfk_short_label);
        // For example, "<mfk> <adult> <2> <class suffix>", used as the top line's first line for
        // non-day-pass cards.
        String typeText =  mfk + " " + abbreviatedPriceType + " " + abbreviatedTicketType;
        String cardInfo = multiCardTicket.typeName;

        price = "CHF " + price;

        String locale = TicketsApplication.getInstance().getString(R.string.locale);
        // get value in locale else take first 
        String validityTextTranslated = "";
        // The validity text is looked up by the app's locale key, falling back to the first key in
        // map iteration order. A null or empty map leaves the empty string.
        Map<String, String> validityText = multiCardTicket.validityText;
        // A null or empty map leaves the validity text as the empty string.
        if (validityText != null && !validityText.isEmpty()) {
            validityTextTranslated = validityText.get(locale);
            if (validityTextTranslated == null) {
                validityTextTranslated = validityText.get(validityText.keySet().iterator().next());
            }
        }
        
        TextBuilder topLineBuilder = TextBuilder.createEmpty().appendFormatted(typeText);
        // For day passes, the header is rebuilt as "<mfk> <day ticket>" on one line and "<price
        // type> <class>" on the next. The one-line typeText is dropped.
        if (isDaypass) {
        	topLineBuilder = TextBuilder.createEmpty()
        				.appendFormatted(TicketsApplication.getInstance().getString(R.string.mfk_short_label))
        				.appendSpace()
        				.appendFormatted(TicketsApplication.getInstance().getString(R.string.day_ticket))
        				.appendLineBreak()
        				.appendFormatted(abbreviatedPriceType)
        				.appendSpace()
        				.appendFormatted(abbreviatedTicketType);
        }
        
        // Regular, short trip, zone and day pass prototypes each get a text here. Any other
        // prototype leaves it null.
        String ticketText = null;
        if (multiCardTicket.prototype instanceof PurchasedRegularTicket) {
            ticketText = TicketsApplication.getInstance().getString(R.string.long_trip);
        } 
        else if (multiCardTicket.prototype instanceof PurchasedShortTripTicket2) {
            ticketText = TicketsApplication.getInstance().getResources().getString(R.string.short_trip);
        }
        else if (multiCardTicket.prototype instanceof PurchasedZoneTicket2) {
            ticketText = describeZone(((PurchasedZoneTicket2)multiCardTicket.prototype).zones);
        }
        else if (multiCardTicket.prototype instanceof PurchasedDayPassTicket2) {
            ticketText = describeZone(((PurchasedDayPassTicket2) multiCardTicket.prototype).zones);
        }
        String validUntil = TicketsApplication.getInstance().getString(R.string.valid) + ":"; 
        // The top line continues with the bold ticket text and then "<valid>: <validity text>",
        // each on a new line.
        topLineBuilder = topLineBuilder.appendLineBreak().appendFormatted(HtmlText.bold(ticketText)).appendLineBreak()
        			.append(validUntil).appendSpace()
        			.appendFormatted(validityTextTranslated);
        
        CharSequence topLine = topLineBuilder.text;

        String valid = TicketsApplication.getInstance().getString(R.string.expiry_date) + ":"; 
        // The bottom line holds the card's type name, then "<expiry date>: <date>", then the price
        // with the currency prefix.
        TextBuilder builder = TextBuilder.createEmpty().appendFormatted(cardInfo).appendLineBreak().append(valid).appendSpace().appendFormatted(validTo)
        			.appendLineBreak().append(price);
        CharSequence bottomLine = builder.text;

        return new TicketDescription(topLine, bottomLine);
    }
    
}
