/*
 * Stand-in for the ticket operator's tariff, part of the replacement ticket server (stubs/). Every
 * rule the server prices, routes and validates by is declared here, in one place.
 */
package ticketserver;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Prices, validity and routes of the replacement server. */
final class Tariff {

    /** Counted as this many zones when a ticket is for all zones. */
    static final int ALL_ZONES_COUNT = 8;
    /** Rides on a multi-ride card. */
    static final int CARD_RIDES = 6;
    /** A multi-ride card costs this share of its rides bought one by one. */
    static final double CARD_DISCOUNT = 0.9;

    private Tariff() {
    }

    /** Price in CHF of one ticket, rounded to 10 centimes. */
    static double price(String ticketType, int zones, boolean firstClass, boolean halfPrice, boolean multiRide) {
        double price;
        if ("SHORT_TRIP".equals(ticketType)) {
            price = 2.30;
        } else if ("NIGHT_TICKET".equals(ticketType)) {
            price = 5.00;
        } else {
            price = 2.20 + 1.40 * (Math.max(zones, 1) - 1);
            if (ticketType.contains("DAY_PASS")) {
                price *= 2;
            } else if ("NINE_O_CLOCK_TICKET".equals(ticketType)) {
                price *= 1.6;
            }
        }
        if (firstClass) {
            price *= 1.7;
        }
        if (halfPrice) {
            price /= 2;
        }
        if (multiRide) {
            price *= CARD_RIDES * CARD_DISCOUNT;
        }
        return Math.round(price * 10) / 10.0;
    }

    /** How long a ticket is valid from when it is bought or stamped, in minutes. */
    static int minutesValid(String ticketType, int zones) {
        if ("SHORT_TRIP".equals(ticketType)) {
            return 30;
        }
        if (ticketType.contains("DAY_PASS") || "NINE_O_CLOCK_TICKET".equals(ticketType)) {
            return 24 * 60;
        }
        return 60 + 30 * (Math.max(zones, 1) - 1);
    }

    /**
     * The zones a connecting ticket is charged for: those of the ticket that the subscription's
     * base zones do not hold already, at least one.
     */
    static int chargedZones(Set<String> ticketZones, Set<String> baseZones) {
        Set<String> charged = new LinkedHashSet<String>(ticketZones);
        charged.removeAll(baseZones);
        return Math.max(charged.size(), 1);
    }

    /** A way between two stations, as the routes call lists it. */
    static final class Route {
        final String via;
        final String ticketType;
        final List<String> zones;

        Route(String via, String ticketType, List<String> zones) {
            this.via = via;
            this.ticketType = ticketType;
            this.zones = zones;
        }
    }

    /**
     * Routes between two stations: a short trip between stations within reach of each other
     * (unless the ticket connects to a subscription), else a zone ticket over the start and end
     * zones, and a second one through the central zone when neither end lies in it.
     */
    static List<Route> routes(String startZone, String endZone, boolean withinReach, boolean excludeReach,
            String centralZone, String centralName) {
        List<Route> routes = new ArrayList<Route>();
        if (withinReach && !excludeReach) {
            routes.add(new Route("", "SHORT_TRIP", zones(startZone)));
            return routes;
        }
        if (startZone.equals(endZone)) {
            routes.add(new Route("", "ZONE_TICKET", zones(startZone)));
            return routes;
        }
        routes.add(new Route("direct", "ZONE_TICKET", zones(startZone, endZone)));
        if (!centralZone.equals(startZone) && !centralZone.equals(endZone)) {
            routes.add(new Route("via " + centralName, "ZONE_TICKET", zones(startZone, centralZone, endZone)));
        }
        return routes;
    }

    private static List<String> zones(String... names) {
        List<String> zones = new ArrayList<String>();
        for (String name : names) {
            zones.add(name);
        }
        return zones;
    }
}
