package com.albedor.android.wemlin.tickets.ui.base.applink;

import com.albedor.android.wemlin.tickets.service.station.base.Station2;

/**
 * Holds the values which are filled into the parameters of an app link.
 */
public final class StationParameters {
    /**
     * May be null; then SOME_DIDOK stays in place and no station parameter is added.
     */
    final Station2 startStation;

    public StationParameters(final Station2 startStation) {
        this.startStation = startStation;
    }
}
