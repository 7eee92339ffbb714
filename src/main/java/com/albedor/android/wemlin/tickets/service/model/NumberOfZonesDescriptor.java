/*
 * Describes a zone choice by a positive count of zones rather than by a zone set, and never counts
 * as all zones.
 */
package com.albedor.android.wemlin.tickets.service.model;

import com.google.common.base.Preconditions;

public class NumberOfZonesDescriptor extends ZoneDescriptor<Integer> {
    private final int zones;


    public NumberOfZonesDescriptor(int i) {
        Preconditions.checkArgument(i > 0);
        this.zones = i;
    }

    @Override
    public boolean isAllZones() {
        return false;
    }

    @Override
    public Integer getZoneDescription() {
        return zones;
    }

    @Override
    public String getUniqueDescription() {
        // The leading space is part of the key, so 3 gives " NumberOfZones[3]".
        return " NumberOfZones[" + String.valueOf(zones) + "]";
    }


    @Override
    public String toString() {
        return this.getUniqueDescription();
    }
}
