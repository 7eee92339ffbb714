package com.albedor.android.wemlin.tickets.service.station;

import com.google.common.base.Preconditions;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import org.apache.commons.lang3.StringUtils;
import com.albedor.android.girders.core.text.Romanizer;
import com.albedor.android.wemlin.tickets.service.Logger;
import com.albedor.android.wemlin.tickets.service.station.base.NearestStation;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;

import java.util.List;
import java.util.Map;

/**
 * Searches for stations
 */
public final class StationFinder {

    private Logger log;


    public StationFinder(Logger log) {
        this.log = log;
    }

    /**
     * Searches the stations by station id. Returns the first station with the specified id.
     *
     * @param stations  station list to be searched
     * @param stationId id of the station to be found
     * @return best match or null if not found
     */
    public Station2 findById(List<Station2> stations, String stationId) {
        Preconditions.checkNotNull(stations);
        Preconditions.checkNotNull(stationId);
        // Blank ids are rejected before the list is scanned.
        Preconditions.checkArgument(!StringUtils.isBlank(stationId), "Station id can not be blank");
        Iterable<Station2> selected = Iterables.filter(stations, new Predicate() {
            @Override
            public boolean apply(Object o) {
                Station2 station = (Station2) o;
                return stationId.equals(station.stationId);
            }
        });
        // Only the first match is returned. Later stations with the same id are ignored.
        Station2 result = selected.iterator().hasNext() ? selected.iterator().next() : null;
        return result;
    }

    /**
     * The stations whose ids are among the ids given, in the order of the list.
     */
    public List<Station2> findByIds(List<Station2> stations, String[] ids) {
        return Lists.newArrayList(Iterables.filter(stations, new StationIdMatcher(this, ids)));
    }

    /**
     * Locates stations near a specific location.
     *
     * @param stationsList where to look
     * @param latitude     latitude
     * @param longitude    longitude
     * @param radius       radius (m)
     * @return nearby stations, sorted by distance, with the closest ones at the beginning
     */
    public List<NearestStation> findNearby(final List<Station2> stationsList, final double latitude, final double longitude, final int radius) {
        Preconditions.checkNotNull(stationsList);
        // Keyed by station id and filled only by the matcher. The mapper and the comparator read
        // it, so a station must pass the matcher before either sees it.
        final Map<String, Integer> distanceCache = Maps.newHashMap();
        Ordering distanceComparator = new Ordering() {
            @Override
            public int compare(Object first, Object second) {
                Station2 left = (Station2) first;
                Station2 right = (Station2) second;
                int leftDistance = distanceCache.get(left.stationId);
                int rightDistance = distanceCache.get(right.stationId);

                return leftDistance < rightDistance ? -1 : (leftDistance == rightDistance ? 0 : 1);
            }
        };

        Predicate distanceMatcher = new Predicate() {
            @Override
            public boolean apply(Object o) {
                Station2 station = (Station2) o;
                int distance;
                // -1 is the missing-coordinate marker, so a real coordinate of exactly -1.0 is
                // also treated as missing.
                if (station.latitude != -1.0 && station.longitude != -1.0) {
                    // haversine formula; earth radius in miles, converted to meters
                    double stationLongitude = station.longitude;
                    double stationLatitude = station.latitude;
                    double latitudeDelta = Math.toRadians(stationLatitude - latitude);
                    double longitudeDelta = Math.toRadians(stationLongitude - longitude);
                    double latitudeTerm = Math.sin(latitudeDelta / 2.0) * Math.sin(latitudeDelta / 2.0);
                    double haversine = Math.cos(Math.toRadians(latitude)) * Math.cos(Math.toRadians(stationLatitude)) * Math.sin(longitudeDelta / 2.0)
                            * Math.sin(longitudeDelta / 2.0) + latitudeTerm;
                    // 3958.75 mi * 1609 m/mi gives an earth radius of about 6,369,629 m. The
                    // result is truncated to whole meters: a central angle of 0.0001 rad yields
                    // 636 m.
                    distance = (int) (Math.atan2(Math.sqrt(haversine), Math.sqrt(1.0 - haversine)) * 2.0 * 3958.75 * 1609.0);
                } else {
                    distance = -1;
                }
                // The radius is inclusive, so a station exactly radius meters away is kept. Only
                // kept stations get a cache entry.
                boolean valid = !(station.latitude == -1.0) && !(station.longitude == -1.0) && distance <= radius;
                if (valid) {
                    distanceCache.put(station.stationId, distance);
                }
                return valid;
            }
        };

        Function mapper = new Function() {
            @Override
            public Object apply(Object o) {
                Station2 station = (Station2) o;
                // Unboxing needs the entry the matcher cached for this id.
                return new NearestStation(station, distanceCache.get(station.stationId));
            }
        };
        Iterable filtered = Iterables.transform(Iterables.filter(stationsList, distanceMatcher), mapper);
        List<NearestStation> result = distanceComparator.sortedCopy(filtered);
        return result;
    }

    /**
     * Searches stations by any text (station name, place)
     *
     * @param stationList where to look
     * @param searchMode  how strict to be in matching
     * @param matchMode   how to match the search arguments
     * @param arguments   arguments to perform matching on
     * @return matching stations, sorted by name
     */
    public List<Station2> search(List<Station2> stationList, final SearchMode searchMode, final MatchMode matchMode, String[] arguments) {
        Preconditions.checkNotNull(stationList);
        // Arguments are romanized and lowercased once, the same way normalizedName treats
        // stations.
        final String[] romanizedArguments = new String[arguments.length];
        for (int i = 0; i < arguments.length; i++) {
            String argument = arguments[i];
            romanizedArguments[i] = Romanizer.romanize(argument).toLowerCase();
        }

        Ordering comparator = new Ordering() {
            @Override
            public int compare(Object first, Object second) {
                Station2 left = (Station2) first;
                Station2 right = (Station2) second;
                return normalizedName(left).compareTo(normalizedName(right));
            }
        };
        Predicate predicate = new Predicate() {
            @Override
            public boolean apply(Object o) {
                Station2 station = (Station2) o;
                boolean matches = false;
                // STRICT stops at the first non-matching argument, so every argument must match.
                // In RELAXED the result is that of the last argument. With no arguments, nothing
                // matches.
                for (String arg : romanizedArguments) {
                    if (MatchMode.PARTIAL.equals(matchMode)) {
                        matches = normalizedName(station).contains(arg);
                    } else {
                        // FULL compares the raw name and place with the romanized, lowercased
                        // argument, so it only hits values already in that form.
                        matches = station.stationName.equals(arg) || station.place.equals(arg);
                    }
                    if (!matches && SearchMode.STRICT.equals(searchMode)) {
                        // this argument did not match, bail out in strict mode
                        break;
                    }
                }
                return matches;
            }
        };
        // Results are ordered by normalized name, not by Station2's natural order.
        return comparator.immutableSortedCopy(Collections2.filter(stationList, predicate));
    }

    public enum SearchMode {STRICT, RELAXED}

    public enum MatchMode {PARTIAL, FULL}

    /**
     * Name and place are joined by one space, then romanized and lowercased. A PARTIAL argument
     * can therefore span the two.
     */
    static String normalizedName(Station2 station) {
        return Romanizer.romanize(station.stationName + ' ' + station.place).toLowerCase();
    }
}
