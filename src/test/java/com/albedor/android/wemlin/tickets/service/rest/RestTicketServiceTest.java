/*
 * End-to-end tests of RestTicketService against the running ticket server: route listing, price
 * quotes, ordering and payment, and the life of a multi-ride card. The helpers build orders as the
 * screens do: station() resolves ids through the app's station list, zoneTicket() makes a
 * full-price ticket from Birkwil over given zones, and order() sets the traveller counts. Some
 * tests replace a server answer with server.publish and restore it in a finally block, so later
 * tests see the normal responses. otherDevice() builds a second service that identifies itself
 * with a different device id, to show a card moving between devices.
 */
package com.albedor.android.wemlin.tickets.service.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.albedor.android.wemlin.tickets.AppDriver;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.WithTicketServer;
import com.albedor.android.wemlin.tickets.service.Clock;
import com.albedor.android.wemlin.tickets.service.order.FullAndHalfPriceTickets;
import com.albedor.android.wemlin.tickets.service.order.ZoneTicket;
import com.albedor.android.wemlin.tickets.service.purchase.MultiCardTicket;
import com.albedor.android.wemlin.tickets.service.purchase.Purchase2;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedZoneTicket2;
import com.albedor.android.wemlin.tickets.service.rest.response.PurchasesResponse;
import com.albedor.android.wemlin.tickets.service.rest.response.Route;
import com.albedor.android.wemlin.tickets.service.rest.response.TicketOrderResponse;
import com.albedor.android.wemlin.tickets.service.rest.response.error.InvalidResponseException;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;
import com.albedor.android.wemlin.tickets.service.ticket.NumberOfZonesTicket;
import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.ticket.TicketClass2;
import com.albedor.android.wemlin.tickets.service.ticket.TicketType;
import com.albedor.android.wemlin.tickets.service.ticket.ZoneSet;
import com.albedor.android.wemlin.tickets.service.ticket.ZoneSetTicket;
import com.albedor.android.wemlin.tickets.ui.util.CheckDigit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RestTicketServiceTest extends WithTicketServer {

    private static final String BIRKWIL = "8590049";
    private static final String BIRKWIL_DORFPLATZ = "8590056";
    private static final String ESCHHOLZ = "8590112";

    private static RestTicketService service() {
        return TicketsApplication.getInstance().getTicketService();
    }

    /**
     * The lookup goes through the app's StationFinder over the loaded station list, so the
     * stations match those the app itself uses.
     */
    private static Station2 station(String id) throws Exception {
        TicketsApplication app = TicketsApplication.getInstance();
        return app.getStationFinder().findById(app.getStationList().stations, id);
    }

    /**
     * A FullAndHalfPriceTickets order counts regular and half-price travellers separately on the
     * same ticket.
     */
    private static FullAndHalfPriceTickets order(ZoneTicket ticket, int adults, int reduced) {
        FullAndHalfPriceTickets order = new FullAndHalfPriceTickets(ticket);
        order.setRegularTickets(adults);
        order.setHalfPriceTickets(reduced);
        return order;
    }

    /**
     * Every zone ticket here is full price, starts at Birkwil and names its zones explicitly with
     * a ZoneSetTicket; the ticket class and zones vary by test.
     */
    private static ZoneTicket zoneTicket(TicketClass2 ticketClass, String... zones) throws Exception {
        return new ZoneTicket(ticketClass, PriceType.FULL, false, station(BIRKWIL), new ZoneSetTicket(ZoneSet.of(zones)));
    }

    @Test
    public void routesGoDirectOrThroughTheCentreAndStayShortWithinReach() throws Exception {
        // Birkwil (zone 11) to Eschholz (zone 14) gives two routes: the direct one first and then
        // the one through zone 10.
        List<Route> routes = service().listRoutes(BIRKWIL, ESCHHOLZ, false).routes;
        assertEquals(2, routes.size());
        assertEquals(ZoneSet.of("11", "14"), ((ZoneSetTicket) routes.get(0).zoneDescriptor).zoneSet);
        assertEquals(ZoneSet.of("11", "10", "14"), ((ZoneSetTicket) routes.get(1).zoneDescriptor).zoneSet);
        assertEquals("via Alderbrugg", routes.get(1).displayText);

        // The last argument of listRoutes is the connecting-ticket flag: the same pair of stops
        // gives SHORT_TRIP when it is false and ZONE_TICKET when it is true.
        assertEquals(TicketType.SHORT_TRIP, service().listRoutes(BIRKWIL, BIRKWIL_DORFPLATZ, false).routes.get(0).type);
        // a connecting ticket is never a short trip
        assertEquals(TicketType.ZONE_TICKET, service().listRoutes(BIRKWIL, BIRKWIL_DORFPLATZ, true).routes.get(0).type);

        // a route that gives its zone set and the zones count as null
        server.publish("listRoutes", "{\"status\":\"SUCCESS\",\"routes\":[{\"ticketTypeEnum\":\"ZONE_TICKET\","
                + "\"price\":3.6,\"zones\":null,\"zoneSet\":[\"11\",\"10\"]}]}");
        // The published answer replaces the server's own listRoutes response until it is cleared.
        try {
            routes = service().listRoutes(BIRKWIL, ESCHHOLZ, false).routes;
        } finally {
            // Publishing null restores the server's normal answer. Doing it in finally keeps later
            // tests correct even when the call above throws.
            server.publish("listRoutes", null);
        }
        // With zones null, the descriptor is built from the zoneSet array, giving zones 11 and 10.
        assertEquals(ZoneSet.of("11", "10"), ((ZoneSetTicket) routes.get(0).zoneDescriptor).zoneSet);
    }

    /**
     * Worked case for the first assertion: two zones in second class for one adult cost 2.20 +
     * 1.40 = 3.60.
     */
    @Test
    public void quoteFollowsZonesClassAndTravellers() throws Exception {
        // 2.20 for one zone and 1.40 for each further zone, half for reduced, 1.7 times in first class
        assertEquals(3.60f, service().orderTickets(order(zoneTicket(TicketClass2.SECOND, "11", "10"), 1, 0), false, null)
                .totalPrice, 0.001f);
        // First class with two adults and one reduced traveller is expected to cost 2 × 6.10 +
        // 3.10 = 15.30. These are the exact figures the server must give, within 0.001, not the
        // raw products 1.7 × 3.60 = 6.12 and half of that.
        assertEquals(2 * 6.10f + 3.10f,
                service().orderTickets(order(zoneTicket(TicketClass2.FIRST, "11", "10"), 2, 1), false, null).totalPrice,
                0.001f);
    }

    @Test
    public void orderBecomesAPurchaseOnlyOncePaid() throws Exception {
        // Placing the order returns an order id and a total, but no purchase exists yet.
        TicketOrderResponse placed = service().orderTickets(order(zoneTicket(TicketClass2.SECOND, "11", "10"), 2, 0), true,
                null);
        assertNotNull(placed.orderId);
        // Listing by the new order id before payment must give an empty list.
        assertTrue(service().listTickets(placed.orderId).purchases.isEmpty());

        // Paying the quoted total through the driver is what turns the order into a purchase.
        AppDriver.pay(placed.orderId, placed.totalPrice);

        Purchase2 purchase = service().listTickets(placed.orderId).purchases.get(0);
        assertEquals(placed.orderId, purchase.orderId);
        // Two regular travellers give two tickets in one purchase.
        assertEquals(2, purchase.tickets.size());
        PurchasedZoneTicket2 ticket = (PurchasedZoneTicket2) purchase.tickets.get(0);
        assertEquals("qr", ticket.code.type);
        assertEquals(ZoneSet.of("11", "10"), ((ZoneSetTicket) ticket.zones).zoneSet);
        // The validity window must run forward: the valid-to date is strictly after the valid-from
        // date.
        assertTrue(ticket.getValidTo().after(ticket.getValidFrom()));
    }

    @Test
    public void multiRideCardIsStampedGivenCancelledAndTakenByAnotherDevice() throws Exception {
        // Giving a NumberOfZonesTicket instead of a zone set, and setting returnJourney, makes the
        // server sell a multi-ride card, which is then read back as a MultiCardTicket.
        ZoneTicket card = new ZoneTicket(TicketClass2.SECOND, PriceType.FULL, false, station(BIRKWIL),
                new NumberOfZonesTicket(2));
        card.returnJourney = true;
        TicketOrderResponse placed = service().orderTickets(order(card, 1, 0), true, null);
        AppDriver.pay(placed.orderId, placed.totalPrice);
        MultiCardTicket bought = (MultiCardTicket) service().listTickets(placed.orderId).purchases.get(0).getFirstTicket();
        // The new card starts with 6 rides.
        assertEquals(6, bought.getRemainingRides());

        // Activating the card at Eschholz uses one ride, 6 → 5, and records that ride with its
        // start station.
        PurchasesResponse stamped = service().activateTicket(bought.ticketCode, ESCHHOLZ);
        MultiCardTicket afterRide = (MultiCardTicket) stamped.purchases.get(0).getFirstTicket();
        assertEquals(5, afterRide.getRemainingRides());
        assertEquals("Bahnhof", ((com.albedor.android.wemlin.tickets.service.purchase.StationTicket) afterRide
                .getUsedRides().get(0)).startStation.stationName);

        // The transfer code is the payload followed by one check digit computed over it.
        // Recomputing the digit over everything but the last character must rebuild the code.
        String code = ((MultiCardTicket) service().giveTicket(bought.ticketCode, false).purchases.get(0)
                .getFirstTicket()).transferCode;
        String payload = code.substring(0, code.length() - 1);
        assertEquals(payload + CheckDigit.computeCheckDigit(payload), code);
        // Cancelling the transfer leaves the card with an empty transfer code.
        assertTrue(((MultiCardTicket) service().cancelTicketTransfer(bought.ticketCode).purchases.get(0).getFirstTicket())
                .transferCode.isEmpty());
        // A new code is fetched after the cancel, because the one cancelled above can no longer be
        // used.
        code = ((MultiCardTicket) service().giveTicket(bought.ticketCode, true).purchases.get(0).getFirstTicket())
                .transferCode;

        // The second device takes the card with the code and gets the same card code, and the card
        // then drops out of this device's full list.
        PurchasesResponse taken = otherDevice().takeTicket(code);
        assertEquals(bought.ticketCode, ((MultiCardTicket) taken.purchases.get(0).getFirstTicket()).ticketCode);
        assertFalse(containsCard(service().listTickets(null), bought.ticketCode));
    }

    /**
     * Only each purchase's first ticket is checked, and only when it is a MultiCardTicket; a card
     * held elsewhere in a purchase is not found.
     */
    private static boolean containsCard(PurchasesResponse response, String code) {
        for (Purchase2 purchase : response.purchases) {
            if (purchase.getFirstTicket() instanceof MultiCardTicket
                    && code.equals(((MultiCardTicket) purchase.getFirstTicket()).ticketCode)) {
                return true;
            }
        }
        return false;
    }

    /** The service as another device speaks to the server. */
    private static RestTicketService otherDevice() {
        // Built like the app's own service, with its logger, config and wall-clock time, but with
        // a fresh HTTP client and a "deviceId" parameter of "other-device", so the server sees a
        // separate device.
        TicketsApplication app = TicketsApplication.getInstance();
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("deviceId", "other-device"));
        return new RestTicketService(app.getLogger(), new com.albedor.android.girders.core.network.http
                .StandardHttpClient(new com.albedor.android.girders.core.network.http.HttpConfiguration()),
                app.getConfig(), new Clock() {
                    @Override
                    public long now() {
                        return System.currentTimeMillis();
                    }
                }, parameters);
    }

    /**
     * An error answer from the server comes back as an InvalidResponseException whose message is
     * the text the screens display.
     */
    @Test
    public void failureAnswerIsTheErrorTheScreensShow() throws Exception {
        try {
            // This card code is not known to the server, so activating it fails.
            service().activateTicket("C000000", ESCHHOLZ);
            fail("no error");
        } catch (InvalidResponseException e) {
            assertEquals("Unknown card", e.getMessage());
        }
        try {
            // A transfer code the server never issued is refused when another device tries to take
            // it.
            otherDevice().takeTicket("123456780");
            fail("no error");
        } catch (InvalidResponseException e) {
            assertEquals("Unknown transfer code", e.getMessage());
        }
    }

    @Test
    public void ticketOfferIsToTheMainStation() throws Exception {
        assertEquals("8590007", service().getTicketOffer().endStation);
    }
}
