/*
 * Describes a zone choice by a zone set. It counts as all zones only when that set equals
 * ALL_ZONES.
 */
package com.albedor.android.wemlin.tickets.service.model;

public class ZoneSetDescriptor extends ZoneDescriptor<TicketZoneSet> {
    private final TicketZoneSet zoneSet;


    public ZoneSetDescriptor(TicketZoneSet availableZoneSet) {
        this.zoneSet = availableZoneSet;
    }

    @Override
    public boolean isAllZones() {
        return TicketZoneSet.ALL_ZONES.equals(zoneSet);
    }

    @Override
    public TicketZoneSet getZoneDescription() {
        return zoneSet;
    }

    @Override
    public String getUniqueDescription() {
        // Built from the set's name, so descriptors with equal sets give equal keys.
        return "ZoneSet-" + zoneSet.name();
    }

    @Override
    public String toString() {
        return this.getUniqueDescription();
    }
}
