/*
 * A value object for zone names, kept in insertion order without duplicates, in which a single
 * sentinel entry means every zone. Sets come from of, which validates explicit names, or from
 * parse, which turns a semicolon-separated spec, two legacy names or the sentinel into a set. join
 * and its two variants render the names as a string, and equals and hashCode depend only on the
 * set contents.
 */
package com.albedor.android.wemlin.tickets.service.ticket;

import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Simple value object class for a set of zones.
 */
public final class ZoneSet implements Serializable {

    private static final String ALL_ZONES = "ALL_ZONES";

    /**
     * Shared all-zones instance, built by the no-argument constructor so it holds only the
     * sentinel.
     */
    public static final ZoneSet ALL = new ZoneSet();

    public final Set<String> zones = new LinkedHashSet<String>();

    private ZoneSet() {
        zones.add(ALL_ZONES);
    }

    private ZoneSet(String[] zones) {
        for (String z : zones) {
            // Each name must be non-blank, which keeps blank entries out of the set that join and
            // equals read.
            if (z == null || StringUtils.isBlank(z)) {
                throw new InvalidParameterException("Zone can not be null or blank zone in TicketZoneSet: zone=" + z);
            }
            this.zones.add(z);
        }
        // This check runs after the loop, so an empty argument array fails here. Duplicates
        // collapse, so of("10","10") holds one zone.
        if (this.zones.isEmpty()) {
            throw new InvalidParameterException("Zone set 0 zones is not allowed. " +
                    "Please specify exact zones. For all zones use TicketZoneSet." + ALL_ZONES + ".");
        }
    }

    public final boolean isAllZones() {
        // Only the contents are checked, so a set built from the single explicit name ALL_ZONES
        // also counts as all zones.
        return this.zones.size() == 1 && this.zones.contains(ALL_ZONES);
    }

    public final String join(String glue) {
        if (isAllZones()) {
            return ALL_ZONES;
        }

        String[] zoneArr = zones.toArray(new String[zones.size()]);

        StringBuilder sb = new StringBuilder();
        int len = zoneArr.length;
        for (int i = 0; i < len; i++) {
            String zone = zoneArr[i];
            if (i > 0) {
                sb.append(glue);
            }
            sb.append(zone);
        }
        return sb.toString();
    }

    public final String joinWithSemicolons() {
        return join(";");
    }

    public final String joinWithSpaces() {
        return join(" ");
    }

    // -------------------------------------------------------------------------
    // Parsing Methods
    // -------------------------------------------------------------------------

    public static ZoneSet of(String... zones) {
        return new ZoneSet(zones);
    }

    public static ZoneSet parse(String zoneSpec) {
        // A null or blank spec gives null instead of a set.
        if (StringUtils.isBlank(zoneSpec)) {
            return null;
        }

        // Legacy zone names are converted to zone lists
        String used = zoneSpec;
        if (zoneSpec != null) {
            // For example, ZONES_10_11_13_15 becomes 10;11;13;15 and then splits into four zones.
            if ("ZONE_10".equals(used)) {
                used = "10";
            } else if ("ZONES_10_11_13_15".equals(used)) {
                used = "10;11;13;15";
            }
        }

        if (used != null) {
            if (ALL_ZONES.equals(used)) {
                return new ZoneSet();
            } else {
                String[] zones = used.split(";");
                return new ZoneSet(zones);
            }
        }
        return null;
    }

    // -------------------------------------------------------------------------
    // Common Methods
    // -------------------------------------------------------------------------

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ZoneSet)) return false;

        ZoneSet that = (ZoneSet) o;
        return zones.equals(that.zones);
    }

    @Override
    public final int hashCode() {
        return zones.hashCode();
    }

    @Override
    public final String toString() {
        return "TicketZoneSet [" + zones + ']';
    }
}
