package com.albedor.android.wemlin.tickets.service.station;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.albedor.android.girders.core.GirdersApplication;
import com.albedor.android.girders.core.network.http.HttpConfiguration;
import com.albedor.android.girders.core.network.http.StandardHttpClient;
import com.albedor.android.girders.core.network.http.error.HttpFailureException;
import com.albedor.android.wemlin.tickets.ui.logging.AndroidLogger;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = GirdersApplication.class)
public class StationsWithinReachServiceTest {

    private HttpServer server;
    private String document;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/station_reach.json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = document.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private StationsWithinReachService load() throws HttpFailureException {
        return StationsWithinReachService.load("http://localhost:" + server.getAddress().getPort()
                + "/station_reach.json", new StandardHttpClient(new HttpConfiguration()), new AndroidLogger());
    }

    @Test
    public void pairsAreGroupedByDepartureWithoutDuplicates() throws Exception {
        document = "[{\"from\":\"8503000\",\"to\":\"8503006\"},{\"from\":\"8503000\",\"to\":\"8503010\"},"
                + "{\"from\":\"8503000\",\"to\":\"8503006\"},{\"from\":\"8503010\",\"to\":\"8503000\"}]";

        StationsWithinReachService service = load();

        assertEquals(2, service.stationsInReach.size());
        String[] fromFirst = service.stationsInReach.get("8503000");
        Arrays.sort(fromFirst);
        assertArrayEquals(new String[] {"8503006", "8503010"}, fromFirst);
        assertArrayEquals(new String[] {"8503000"}, service.stationsInReach.get("8503010"));
    }

    @Test(expected = HttpFailureException.class)
    public void documentThatIsNotAListFails() throws Exception {
        document = "{\"from\":\"8503000\"}";
        load();
    }
}
