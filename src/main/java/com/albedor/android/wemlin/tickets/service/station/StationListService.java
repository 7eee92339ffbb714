/*
 * Downloads a station list as JSON and turns it into Station2 objects, kept in a public sorted
 * list along with the station flagged as main. The static load method is the only way to create an
 * instance. It fetches text through the inherited fetchUrl, reads the locations array, converts
 * each entry, and then sorts. Every fetch or parse failure becomes one HttpFailureException, so
 * callers never get a partly built service.
 */
package com.albedor.android.wemlin.tickets.service.station;

import net.minidev.json.JSONArray;
import net.minidev.json.parser.JSONParser;
import net.minidev.json.parser.ParseException;

import com.google.common.base.Preconditions;
import com.albedor.android.girders.core.network.http.HttpClient;
import com.albedor.android.girders.core.network.http.error.HttpException;
import com.albedor.android.girders.core.network.http.error.HttpFailureException;
import com.albedor.android.wemlin.tickets.service.Logger;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class StationListService extends BaseStationService {

    /**
     * List of available, known stations. The list is sorted.
     */
    public List<Station2> stations = new ArrayList<>(1300);

    /**
     * The main station in the list.
     */
    public Station2 mainStation;
    private Logger log;

    /**
     * Private, so instances come only from load, which fills the list and main station before
     * returning.
     */
    private StationListService(HttpClient  httpClient, Logger log) {
        super(httpClient);
        this.log = log;
    }

    public static StationListService load(String url, HttpClient  httpClient, Logger log) throws HttpFailureException {
        StationListService service = new StationListService(httpClient, log);
        try {
            String raw = service.fetchUrl(url);
            Preconditions.checkNotNull(raw);
            service.stations.clear();

            try {
                // Expects a top-level object whose locations member is an array. Another shape, or
                // a missing member, raises ClassCastException or NullPointerException, which the
                // catch below turns into IOException.
                JSONArray locations = (JSONArray) ((Map) new JSONParser(JSONParser.MODE_PERMISSIVE).parse(raw)).get("locations");
                int size = locations.size();
                for (int i = 0; i < size; i++) {
                    Map stationMap = (Map) locations.get(i);
                    // Coordinates stay -1 when the coordinates object is absent;
                    // StationFinder.findNearby treats -1 as no position and leaves such stations
                    // out.
                    double longitude = -1;
                    double latitude = -1;
                    Map coordinate = (Map) stationMap.get("coordinates");
                    if (coordinate != null) {
                        Object x = coordinate.get("x");
                        // x is longitude and y is latitude. A value not parsed as Double, such as
                        // a JSON integer or a string, goes through its text, so 7 becomes 7.0.
                        longitude = x instanceof Double ? (Double) x : Double.parseDouble(x.toString());
                        Object y = coordinate.get("y");
                        latitude = y instanceof Double ? (Double) y : Double.parseDouble(y.toString());
                    }
                    Station2 station = new Station2((String) stationMap.get("id"), (String) stationMap.get("name"), (String) stationMap.get("place"), latitude, longitude, (String) stationMap.get("zone"));

                    // Check if this is the main station, and store it as the main station
                    Boolean isMain = (Boolean) stationMap.get("main");
                    // A missing main flag counts as false; if several entries are flagged, the
                    // last one wins.
                    if (isMain != null && isMain) {
                        service.mainStation = station;
                    }

                    // Every station is also a part of main list
                    service.stations.add(station);
                }
            } catch (ParseException | RuntimeException e) {
                // The cause is logged here, while the IOException carries only a message; the
                // outer catch then wraps it in HttpFailureException.
                service.log.error("StationListService", "Failed to parse station object", e);
                throw new IOException("Error loading stations");
            }
            // The list is sorted by Station2's natural order once all entries are added.
            Collections.sort(service.stations);
            return service;
        } catch (RuntimeException | IOException | HttpException | com.albedor.android.girders.core.exception.CoreException | URISyntaxException e) {
            // RuntimeException is caught too, so a failed checkNotNull on the body also ends as
            // HttpFailureException.
            throw new HttpFailureException(e);
        }
    }
}
