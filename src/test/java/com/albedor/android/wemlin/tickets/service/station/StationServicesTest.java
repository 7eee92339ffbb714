/*
 * Tests the station services over the list the app loads from the ticket server: looking stations
 * up by id, finding those within a radius, word search and stations within reach. Every test reads
 * the list and finder through the application, so all of them work on the same loaded stations.
 */
package com.albedor.android.wemlin.tickets.service.station;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.WithTicketServer;
import com.albedor.android.wemlin.tickets.service.station.base.NearestStation;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StationServicesTest extends WithTicketServer {

    private static List<Station2> stations() throws Exception {
        return TicketsApplication.getInstance().getStationList().stations;
    }

    private static StationFinder finder() {
        return TicketsApplication.getInstance().getStationFinder();
    }

    @Test
    public void stationListIsReadWithItsMainStationAndFoundById() throws Exception {
        assertEquals(28, stations().size());
        assertEquals("8590007", TicketsApplication.getInstance().getStationList().mainStation.stationId);
        // findById searches the given list for the station id.
        Station2 chaelen = finder().findById(stations(), "8590077");
        assertEquals("Kirche", chaelen.stationName);
        assertEquals("12", chaelen.zone);
        // the document's y is the latitude, x the longitude
        assertEquals(46.985, chaelen.latitude, 1e-9);
        assertEquals(7.513, chaelen.longitude, 1e-9);
    }

    @Test
    public void nearbyStationsAreThoseWithinTheRadiusClosestFirst() throws Exception {
        // next to Birkwil Dorfplatz: Birkwil's three stops lie within 1 km
        List<NearestStation> nearby = finder().findNearby(stations(), 47.0001, 7.4431, 1000);
        // The radius is 1000 metres around the given latitude and longitude. Only Birkwil's three
        // stops fall inside it, and they come back in order of increasing distance.
        assertEquals(3, nearby.size());
        assertEquals(Arrays.asList("Dorfplatz", "Schulhaus", "Bahnhof"), Arrays.asList(nearby.get(0).stationName,
                nearby.get(1).stationName, nearby.get(2).stationName));
        assertTrue(nearby.get(0).distance < nearby.get(1).distance);
    }

    @Test
    public void searchMatchesEveryWordInNameAndPlaceWithoutAccents() throws Exception {
        // Both words must match the one station found: "grunau" is written without its accent and
        // "schl" is only the start of a word.
        List<Station2> found = finder().search(stations(), StationFinder.SearchMode.STRICT,
                StationFinder.MatchMode.PARTIAL, new String[] {"grunau", "schl"});
        assertEquals(1, found.size());
        assertEquals("8590161", found.get(0).stationId);
    }

    @Test
    public void stationsWithinReachAreThoseOfTheSamePlace() throws Exception {
        // The map is keyed by station id and holds the ids of the other stops of the same place,
        // without the station itself. The array is sorted because the comparison depends on order.
        String[] reachable = TicketsApplication.getInstance().getStationsWithinReach().stationsInReach.get("8590049");
        Arrays.sort(reachable);
        assertArrayEquals(new String[] {"8590056", "8590063"}, reachable);
    }
}
