/*
 * Downloads a JSON array of from/to station id pairs and builds a lookup from each start id to the
 * distinct ids reachable from it. The static load method fetches through the inherited fetchUrl.
 * parseReachMap groups targets into sets, which drops repeated pairs. toArrays converts each set
 * to an array for the public map. Every failure is wrapped in HttpFailureException, and the map is
 * assigned only after parsing succeeds.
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

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class StationsWithinReachService extends BaseStationService {
    /**
     * Maps from start station id to all possible target station ids.
     */
    public Map<String, String[]> stationsInReach;
    private Logger log;

    private StationsWithinReachService(HttpClient httpClient, Logger log) {
        super(httpClient);
        this.log = log;
    }

    public static StationsWithinReachService load(String url, HttpClient httpClient, Logger log) throws HttpFailureException {
        StationsWithinReachService service = new StationsWithinReachService(httpClient, log);
        try {
            String raw = service.fetchUrl(url);
            Preconditions.checkNotNull(raw);
            service.stationsInReach = service.parseReachMap(raw);
            return service;
        } catch (RuntimeException | IOException | HttpException | com.albedor.android.girders.core.exception.CoreException | URISyntaxException e) {
            throw new HttpFailureException(e);
        }
    }

    private Map<String, String[]> parseReachMap(String raw) throws IOException {
        Map<String, Set<String>> result = new HashMap<>(1300);
        try {
            // The top level must be an array of objects; any other shape raises
            // ClassCastException, which the catch below handles.
            JSONArray locations = (JSONArray) new JSONParser(JSONParser.MODE_PERMISSIVE).parse(raw);
            int size = locations.size();
            for (int i = 0; i < size; i++) {
                Map stationMap = (Map) locations.get(i);
                String from = (String) stationMap.get("from");
                String to = (String) stationMap.get("to");
                // Targets are grouped per from id, so the pair A to B listed twice yields A ->
                // [B]. A null from or to is kept as a null key or element, since HashMap and
                // HashSet allow null.
                Set<String> targets = result.get(from);
                if (targets == null) {
                    targets = new HashSet<>(10);
                    result.put(from, targets);
                }
                targets.add(to);
            }
        } catch (ParseException | RuntimeException e) {
            log.error("StationsWithinReachService", "Failed to parse station in reach object", e);
            // The cause is logged, and the IOException propagates to load, which wraps it in
            // HttpFailureException.
            throw new IOException("Error loading station rteach");
        }
        return toArrays(result);
    }

    /**
     * Each array follows HashSet iteration order, which is undefined, so target order can differ
     * between loads.
     */
    private static Map<String, String[]> toArrays(Map<String, Set<String>> result) {
        Map<String, String[]> resultMap = new HashMap<>(result.size());
        for (Map.Entry<String, Set<String>> e : result.entrySet()) {
            Set<String> set = e.getValue();
            int size = set.size();
            String[] asArray = set.toArray(new String[size]);
            resultMap.put(e.getKey(), asArray);
        }
        return resultMap;
    }
}
