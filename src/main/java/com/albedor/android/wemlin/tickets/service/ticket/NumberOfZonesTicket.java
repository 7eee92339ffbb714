/*
 * A zone specification that records only how many zones a trip covers, not which ones. It never
 * reports all zones, gives NumberOfZones[n] from both describe and toString, and compares and
 * hashes by the zone count alone.
 */
package com.albedor.android.wemlin.tickets.service.ticket;

import com.albedor.android.wemlin.tickets.service.serializer.SerializableModel;
import com.google.common.base.Preconditions;

/**
 * This spec means that customer has specified only the number of zones that he visits during his trip.
 */
public class NumberOfZonesTicket extends ZoneSpec<Integer> implements SerializableModel {

    public final int zones;

    public NumberOfZonesTicket(int zones) {
        // Zero and negative counts fail with IllegalArgumentException, so every instance covers at
        // least one zone.
        Preconditions.checkArgument(zones > 0);
        this.zones = zones;
    }

    @Override
    public final boolean isAllZones() {
        return false;
    }

    @Override
    public final String describe() {
        return "NumberOfZones[" + zones + "]";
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
        if (!(o instanceof NumberOfZonesTicket)) return false;
        NumberOfZonesTicket that = (NumberOfZonesTicket) o;
        return zones == that.zones;
    }

    @Override
    public int hashCode() {
        return zones;
    }
}
