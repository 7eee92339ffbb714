/*
 * Base class that starts one shared ticket server before a subclass's first test and stops it
 * after its last, so all its tests reach that server.
 */
package com.albedor.android.wemlin.tickets;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import ticketserver.TicketServer;

/**
 * Runs the replacement ticket server while the tests of a class run, with the app's configuration
 * pointing at it.
 */
public abstract class WithTicketServer {

    protected static TicketServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TicketServer.startForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }
}
