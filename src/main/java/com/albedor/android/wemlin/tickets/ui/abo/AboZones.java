package com.albedor.android.wemlin.tickets.ui.abo;

import com.albedor.android.wemlin.tickets.service.ticket.ZoneSet;

/**
 * Represents all the information that we want to store
 * regarding the zones selected by the user for his ABO.
 */
public final class AboZones {
    /**
     * Public and mutable; AboZonesStorage writes it back with join(";").
     */
    public ZoneSet zoneSet;

    public AboZones(final ZoneSet zoneSet) {
        this.zoneSet = zoneSet;
    }
}
