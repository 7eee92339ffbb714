/*
 * Tests how the station list document is loaded from the server, from the app's stored copy, or
 * from the document bundled with the app. The class does not extend WithTicketServer, so each test
 * starts and stops its own server and can control whether it is running. The second test publishes
 * a changed document, clears the app's caches to act as a restart, and waits until the background
 * refresh has rebuilt the list. It then checks, with the server stopped, that the stored copy
 * holds the change.
 */
package com.albedor.android.wemlin.tickets.service.station;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.albedor.android.wemlin.tickets.AppDriver;
import com.albedor.android.wemlin.tickets.TicketsApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import ticketserver.TicketServer;

@RunWith(RobolectricTestRunner.class)
public class DocumentCacheTest {

    private static String placeOfTheMainStation() throws Exception {
        return TicketsApplication.getInstance().getStationList().mainStation.place;
    }

    @Test
    public void stationListIsReadFromTheBundledDocumentWhileTheServerIsDown() throws Exception {
        // The server is started and stopped at once, so it is down when the list loads and the app
        // must fall back to the bundled document, which holds 28 stations.
        TicketServer.startForApp().stop();
        StationListService list = TicketsApplication.getInstance().getStationList();
        assertEquals(28, list.stations.size());
        assertEquals("8590007", list.mainStation.stationId);
    }

    @Test
    public void changedDocumentIsStoredAnnouncedAndTheStationListRebuiltFromIt() throws Exception {
        // Gives the data directory non-zero block counts under Robolectric, for the code that
        // queries free space there.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        final TicketsApplication app = TicketsApplication.getInstance();
        TicketServer server = TicketServer.startForApp();
        try {
            assertEquals("Alderbrugg", placeOfTheMainStation());
            // After background work runs while the server serves the same document, the main
            // station's place is still Alderbrugg.
            AppDriver.run(500);
            assertEquals("Alderbrugg", placeOfTheMainStation());

            // The published document is the stub document with every "Alderbrugg" replaced by
            // "Neubrugg".
            server.publish("stations.json", new String(Files.readAllBytes(Paths.get("stubs/data/stations.json")),
                    "UTF-8").replace("Alderbrugg", "Neubrugg"));
            // the app starts again: its copy answers at once, the server's refreshes it
            app.clearCaches();
            // Right after the caches are cleared, the stored copy answers with the old place. Only
            // the background refresh brings in the server's version, so the test has to wait for
            // it.
            assertEquals("Alderbrugg", placeOfTheMainStation());
            // runUntil keeps running the app's pending work until the callable returns true.
            AppDriver.runUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return "Neubrugg".equals(placeOfTheMainStation());
                }
            });
            assertEquals("Neubrugg", placeOfTheMainStation());
        } finally {
            server.stop();
        }
        // With the server stopped and the caches cleared again, Neubrugg can only come from the
        // copy the app stored.
        app.clearCaches();
        assertEquals("Neubrugg", placeOfTheMainStation());
    }
}
