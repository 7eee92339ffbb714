/*
 * Guava predicate that accepts a station when its id equals any entry of the given array. It scans
 * linearly and stops at the first hit. StationFinder.findByIds uses it to filter lists.
 */
package com.albedor.android.wemlin.tickets.service.station;

import com.google.common.base.Predicate;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;

/**
 * Matches stations whose id is one of the given ids.
 */
public final class StationIdMatcher implements Predicate {

    final StationFinder finder;
    final String[] ids;

    public StationIdMatcher(StationFinder finder, String[] ids) {
        this.finder = finder;
        this.ids = ids;
    }

    @Override
    public boolean apply(Object o) {
        boolean result = false;
        String id = ((Station2) o).stationId;
        for (String s : ids) {
            // A null entry in ids throws NullPointerException here, while a station whose id is
            // null simply does not match.
            if (s.equals(id)) {
                result = true;
                break;
            }
        }
        return result;
    }
}
