package com.albedor.android.wemlin.tickets.service.ticket;

import com.albedor.android.wemlin.tickets.service.serializer.SerializableModel;

/**
 * This spec means that customer has specified an explicit list of zones he will travel.
 */
public class ZoneSetTicket extends ZoneSpec<ZoneSet> implements SerializableModel {

    public final ZoneSet zoneSet;

    private final Integer zoneCountForDisplay;

    public ZoneSetTicket(ZoneSet zoneSet) {
        this(zoneSet, null);
    }

    public ZoneSetTicket(ZoneSet zoneSet, Integer zoneCountForDisplay) {
        this.zoneSet = zoneSet;
        this.zoneCountForDisplay = zoneCountForDisplay;
    }

    @Override
    public final boolean isAllZones() {
        return zoneSet.isAllZones();
    }

    @Override
    public final String describe() {
        // Example: zones 10 and 11 give ZoneSet-10;11, and all zones give ZoneSet-ALL_ZONES.
        return "ZoneSet-" + zoneSet.joinWithSemicolons();
    }

    /**
     * Returns a zones count, different from the zones count from the zone set, used for displaying the zones count in UI
     *
     * @return the zones count for display in UI
     */
    public final Integer getDisplayZoneCount() {
        // Example: zones 10 and 11 give 2 without an override and 5 when 5 was passed.
        return zoneCountForDisplay != null ? zoneCountForDisplay : zoneSet.zones.size();
    }

    @Override
    public String toString() {
        return this.describe();
    }

    @Override
    public final int getModelVersion() {
        return 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ZoneSetTicket)) return false;
        ZoneSetTicket that = (ZoneSetTicket) o;
        // Equality and hash use only zoneSet, and the display count does not take part.
        return !(zoneSet != null ? !zoneSet.equals(that.zoneSet) : that.zoneSet != null);

    }

    @Override
    public int hashCode() {
        return zoneSet != null ? zoneSet.hashCode() : 0;
    }
}
