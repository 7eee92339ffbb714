/*
 * Builds the fixed ticket catalogue as titled TicketSection lists of order tickets: a
 * short-distance section, a section of one- to eight-zone tickets and a day-pass section, plus
 * separate multi-ride (return journey) and wide-area variants. Every ticket is second class, and
 * every ticket that takes a station gets EMPTY_STATION. getTicketSections assembles three of the
 * sections in a fixed order, and getAllTickets flattens them into one list. Section titles are
 * read from string resources through the TicketsApplication singleton, so most builders need the
 * application instance to exist. Each call builds new ticket objects rather than returning shared
 * ones.
 */
package com.albedor.android.wemlin.tickets.ui.ticketdescription;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.ticket.NumberOfZonesTicket;
import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.ticket.TicketClass2;
import com.albedor.android.wemlin.tickets.service.ticket.ZoneSet;
import com.albedor.android.wemlin.tickets.service.ticket.ZoneSetTicket;
import com.albedor.android.wemlin.tickets.service.order.AbstractTicket;
import com.albedor.android.wemlin.tickets.service.order.ConnectingTicket;
import com.albedor.android.wemlin.tickets.service.order.DayPassTicket;
import com.albedor.android.wemlin.tickets.service.order.SectionStyle;
import com.albedor.android.wemlin.tickets.service.order.ShortTripTicket;
import com.albedor.android.wemlin.tickets.service.order.TicketSection;
import com.albedor.android.wemlin.tickets.service.order.ZoneTicket;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper class around ticket sections.
 */
public class TicketSections {

    /**
     * Empty station constant.
     */
    public static final Station2 EMPTY_STATION = new Station2("", "", "", 0, 0, "");

    public boolean isEnabled() {
        return false;
    }

    public static boolean isHidden() {
        return false;
    }

    public static boolean isExcluded() {
        return false;
    }

    /**
     * The && short-circuits, so a null argument or any non-ZoneTicket returns false before special
     * is read. A ZoneTicket whose special flag is set also returns false.
     */
    public static boolean isStandardZoneTicket(final AbstractTicket orderTicket) {
        return orderTicket instanceof ZoneTicket && !orderTicket.special;
    }

    /**
     * Returns the tickets sections.
     *
     * @return the sections
     */
    public List<TicketSection> getTicketSections() {
        // The order of the adds below fixes the order of getAllTickets: the short-distance
        // section, then the zone section, then the day section.
        List<TicketSection> ticketSections = new ArrayList<TicketSection>();

        ticketSections.add(getShortDistanceTickets());
        ticketSections.add(getZoneTickets());

        List<AbstractTicket> dayTickets = new ArrayList<AbstractTicket>();
        // The day section holds a single ticket: a second-class, half-price day pass over the full
        // zone set, with the empty station.
        dayTickets.add(new DayPassTicket(TicketClass2.SECOND, PriceType.HALF_PRICE, new ZoneSetTicket(ZoneSet.ALL), EMPTY_STATION));

        TicketsApplication application = TicketsApplication.getInstance();
        TicketSection daySection = new TicketSection(application.getString(R.string.day_tickets), dayTickets, SectionStyle.SECOND, 4);
        ticketSections.add(daySection);

        return ticketSections;
    }

    /**
     * Get only the zone tickets.
     *
     * @return the section with zone tickets
     */
    public static TicketSection getZoneTickets() {
        List<AbstractTicket> tickets = new ArrayList<AbstractTicket>();

        // The same value is the loop bound and the count passed to TicketSection, so the two stay
        // in step when it changes.
        int numberOfZonesTickets = 8;
        for (int i = 1; i <= numberOfZonesTickets; i++) {
            // Counting from 1 puts the one-zone ticket at index 0 and the two-zone ticket at index
            // 1. TileConfigurations relies on those two positions for its home tiles.
            ZoneTicket orderZoneTicket = new ZoneTicket(TicketClass2.SECOND, PriceType.FULL, false, EMPTY_STATION, new NumberOfZonesTicket(i));
            tickets.add(orderZoneTicket);
        }

        TicketsApplication application = TicketsApplication.getInstance();
        return new TicketSection(application.getString(R.string.zone_tickets),
                tickets,
                SectionStyle.FIRST,
                numberOfZonesTickets);
    }

    /**
     * Returns the short distance tickets.
     *
     * @return the list
     */
    protected static TicketSection getShortDistanceTickets() {
        List<AbstractTicket> tickets = new ArrayList<AbstractTicket>();

        // The short trip must stay at index 0, because TileConfigurations.createShortTripTile
        // takes the first ticket of this section.
        ShortTripTicket orderShortTripTicket = new ShortTripTicket(TicketClass2.SECOND, PriceType.FULL, false, EMPTY_STATION);
        tickets.add(orderShortTripTicket);
        // leads to the connecting tickets for subscription holders
        tickets.add(new ConnectingTicket(TicketClass2.SECOND, PriceType.FULL, false));

        TicketsApplication application = TicketsApplication.getInstance();
        return new TicketSection(application.getString(R.string.short_distance_tickets),
                tickets,
                SectionStyle.SECOND,
                2);
    }

    /**
     * Returns a list of all tickets (flattened list).
     *
     * @return the tickets
     */
    public final List<AbstractTicket> getAllTickets() {
        // In this class getTicketSections creates new ticket objects on every call, so callers
        // match tickets by describe() and not by identity.
        List<TicketSection> ticketSections = getTicketSections();
        List<AbstractTicket> result = new ArrayList<AbstractTicket>();
        for (TicketSection ticketSection : ticketSections) {
            // With the sections built here, the result has 11 tickets: short trip, connecting,
            // eight zone tickets, then the day pass.
            result.addAll(ticketSection.tickets);
        }
        return result;
    }

    public static boolean isMfkAvailable() {
        return true;
    }

    /**
     * Returns null for anything that is not a ZoneTicket, so callers must handle null. Class,
     * price type, zone descriptor, station, level code and the wideArea, discount and return journey (multi-ride card) flags
     * are copied. The third constructor argument is always false.
     */
    public static DayPassTicket toDayPassTicket(final AbstractTicket oldTicket) {
        DayPassTicket dayPassTicket = null;
        if (oldTicket instanceof ZoneTicket) {
            final ZoneTicket zoneTicket = (ZoneTicket) oldTicket;
            // The casts are safe because the instanceof check above guards them. Any other ticket
            // type skips this block and leaves the result null.
            dayPassTicket = new DayPassTicket(oldTicket.ticketClass, oldTicket.priceType, false,
                    zoneTicket.zoneDescriptor, ((ZoneTicket) oldTicket).startStation,
                    ((ZoneTicket) oldTicket).levelCode);
            dayPassTicket.wideArea = zoneTicket.wideArea;
            dayPassTicket.discount = zoneTicket.discount;
            dayPassTicket.returnJourney = zoneTicket.returnJourney;
        }
        return dayPassTicket;
    }

    public static TicketSection getMfkZoneTickets() {
        List<AbstractTicket> tickets = new ArrayList<AbstractTicket>();

        int numberOfZonesTickets = 8;
        for (int i = 1; i <= numberOfZonesTickets; i++) {
            // The ticket is the same as in getZoneTickets until the flag below is set.
            final ZoneTicket orderZoneTicket = new ZoneTicket(TicketClass2.SECOND, PriceType.FULL, false, EMPTY_STATION, new NumberOfZonesTicket(i));
            // Same eight zone counts as getZoneTickets; only the return journey (multi-ride card) flag differs.
            orderZoneTicket.returnJourney = true;
            tickets.add(orderZoneTicket);
        }
        TicketsApplication application = TicketsApplication.getInstance();
        // Uses SectionStyle.SECOND, whereas the standard zone section uses FIRST.
        return new TicketSection(application.getString(R.string.mfk_zone_tickets),
                tickets,
                SectionStyle.SECOND,
                numberOfZonesTickets);
    }

    public static TicketSection getMfkShortDistanceTickets() {
        List<AbstractTicket> tickets = new ArrayList<AbstractTicket>();

        ShortTripTicket orderShortTripTicket = new ShortTripTicket(TicketClass2.SECOND, PriceType.FULL, false, EMPTY_STATION);
        tickets.add(orderShortTripTicket);
        // Setting the flag after the add still affects the listed ticket, because the list holds
        // the same object reference.
        orderShortTripTicket.returnJourney = true;

        TicketsApplication application = TicketsApplication.getInstance();
        return new TicketSection(application.getString(R.string.mfk_short_distance_tickets),
                tickets,
                SectionStyle.SECOND,
                2);
    }

    public static TicketSection getAllZoneTickets() {
        List<AbstractTicket> tickets = new ArrayList<AbstractTicket>();

        // Twelve zone counts, from 1 to 12, each marked wideArea. Unlike the other builders, this
        // one reads no string resource and gives the section an empty title.
        int numberOfZonesTickets = 12;
        for (int i = 1; i <= numberOfZonesTickets; i++) {
            final ZoneTicket orderZoneTicket = new ZoneTicket(TicketClass2.SECOND, PriceType.FULL, false, EMPTY_STATION, new NumberOfZonesTicket(i));
            orderZoneTicket.wideArea = true;
            tickets.add(orderZoneTicket);
        }

        return new TicketSection("",
                tickets,
                SectionStyle.SECOND,
                Integer.MAX_VALUE);
    }

}
