package com.albedor.android.wemlin.tickets.ui.abo;

import com.albedor.android.girders.core.storage.preferences.Preferences;
import com.albedor.android.wemlin.tickets.service.ticket.ZoneSet;

/**
 * This class is pretty simple, it gets an instance of the shared preferences
 * storage in its constructor (it is the givens the responsability of sharing
 * the right instance) so that it can be used for storing ABO information.
 */
public final class AboZonesStorage {

    private Preferences storage;

    public AboZonesStorage(final Preferences sharedPreferencesStorage) {
        this.storage = sharedPreferencesStorage;
    }

    /**
     * Returns null, not an empty AboZones, when nothing is stored under "aboZones".
     */
    public final AboZones loadAboZones() {
        final String zoneSetString = storage.getString("aboZones", null);
        AboZones aboZones = null;
        if (zoneSetString != null) {
            ZoneSet zoneSet = ZoneSet.parse(zoneSetString);
            aboZones = new AboZones(zoneSet);
        }
        return aboZones;
    }

    /**
     * Null removes the entry so a later load returns null; otherwise the zones are stored joined
     * with ";" and read back by ZoneSet.parse.
     */
    public final void saveAboZones(final AboZones aboZones) {
        if (aboZones == null) {
            storage.remove("aboZones");
        } else {
            storage.putString("aboZones", aboZones.zoneSet.join(";"));
        }
    }
}
