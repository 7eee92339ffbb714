/*
 * Runs StandardHttpClient against a JDK HttpServer started on a free local port before each test
 * and stopped after it. The handler echoes the method, path and request body back as the response,
 * answering 404 for /missing and 200 otherwise. The tests can thus see which method the client
 * chose and how a failing status is reported.
 */
package com.albedor.android.girders.core.network.http;

import static org.junit.Assert.assertEquals;

import com.albedor.android.girders.core.GirdersApplication;
import com.albedor.android.girders.core.network.http.error.HttpStatusException;
import com.albedor.android.girders.core.network.http.model.HttpRequest;
import com.albedor.android.girders.core.network.http.model.HttpResponse;
import com.albedor.android.girders.core.io.IoUtils;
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
import java.net.URI;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = GirdersApplication.class)
public class StandardHttpClientTest {

    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; uri reads back the one actually bound.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] request = IoUtils.readFully(exchange.getRequestBody());
                // Method, path and body are joined by spaces, so a GET with no body ends in a
                // single space.
                byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
                        + " " + new String(request, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                // The content length must be sent before the body is written, and body.length
                // matches what follows.
                exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200,
                        body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Zero seconds: the server stops at once without waiting for open exchanges.
        server.stop(0);
    }

    private URI uri(String path) {
        return URI.create("http://localhost:" + server.getAddress().getPort() + path);
    }

    @Test
    public void getsWithoutBodyAndPostsWithOne() throws Exception {
        StandardHttpClient client = new StandardHttpClient(new HttpConfiguration());

        HttpResponse document = client.execute(new HttpRequest(uri("/stations.json")));
        // A request with no body goes out as GET, which leaves the trailing space seen here.
        assertEquals("GET /stations.json ", new String(document.getResponseData(), StandardCharsets.UTF_8));

        HttpRequest call = new HttpRequest(uri("/listTickets"));
        // Giving the request a body makes the client POST it, as the echoed method shows.
        call.contentType = "application/x-www-form-urlencoded";
        call.body = "deviceId=1".getBytes(StandardCharsets.UTF_8);
        assertEquals("POST /listTickets deviceId=1",
                new String(client.execute(call).getResponseData(), StandardCharsets.UTF_8));
    }

    @Test
    public void statusOutsideSuccessIsAStatusException() throws Exception {
        // The exception is caught so its message can be checked; reaching the throw below means
        // none came.
        try {
            new StandardHttpClient(new HttpConfiguration()).execute(new HttpRequest(uri("/missing")));
        } catch (HttpStatusException e) {
            // The 404 comes with its reason phrase, Not Found, in the message.
            assertEquals("HTTP error with code 404 appeared: Not Found", e.getMessage());
            return;
        }
        throw new AssertionError("no HttpStatusException");
    }
}
