/*
 * Runs DataTransPayment against the test server and records, in order, what it reports to a
 * PaymentHandler: the order number and card alias on success, a string starting with "error " on
 * failure, or "cancel". Each test starts a payment, waits for the first outcome, and reads the
 * outcomes by position. Whether a payment goes through depends on the card passed to payWith
 * before the start. The @After method passes null again, so no test inherits another test's card.
 */
package com.albedor.android.wemlin.tickets.ui.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.albedor.android.wemlin.tickets.AppDriver;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.WithTicketServer;
import com.albedor.android.wemlin.tickets.service.payment.PaymentHandler;
import com.albedor.android.wemlin.tickets.service.payment.alias.AliasPaymentMethod;
import com.albedor.android.wemlin.tickets.service.payment.alias.CreditCardAlias;

import com.albedor.android.wemlin.tickets.service.order.FullAndHalfPriceTickets;
import com.albedor.android.wemlin.tickets.service.order.ZoneTicket;
import com.albedor.android.wemlin.tickets.service.ticket.NumberOfZonesTicket;
import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.ticket.TicketClass2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DataTransPaymentTest extends WithTicketServer {

    /**
     * Filled by the handler and read by the tests. A success adds two entries, order number then
     * alias, while an error or a cancel adds one.
     */
    private final List<Object> outcomes = new ArrayList<Object>();

    private final PaymentHandler handler = new PaymentHandler() {
        @Override
        public void onVerified(String message, boolean technicalError) {
            outcomes.add("error " + message);
        }

        @Override
        public void onPaymentMethodSelected(String orderNumber, AliasPaymentMethod alias) {
            outcomes.add(orderNumber);
            outcomes.add(alias);
        }

        @Override
        public void onCancel() {
            outcomes.add("cancel");
        }
    };

    @After
    public void unpaid() {
        ch.b.a.a.d.payWith(null);
    }

    /**
     * Places a one-zone, second-class, full-price order for one adult from the main station and
     * returns its server order id, unpaid.
     */
    private static String placeOrder() throws Exception {
        TicketsApplication app = TicketsApplication.getInstance();
        FullAndHalfPriceTickets order = new FullAndHalfPriceTickets(new ZoneTicket(TicketClass2.SECOND, PriceType.FULL,
                false, app.getStationList().mainStation, new NumberOfZonesTicket(1)));
        order.setRegularTickets(1);
        return app.getTicketService().orderTickets(order, true, null).orderId;
    }

    private void start(String orderNumber, boolean registerOnly) throws Exception {
        TicketsApplication app = TicketsApplication.getInstance();
        // Starts the payment for the amount 2.2 with registerOnly as given, then waits until the
        // handler has added at least one outcome.
        new DataTransPayment(app, handler).startPayment(app, orderNumber, 2.2f, null, registerOnly);
        AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !outcomes.isEmpty();
            }
        });
    }

    @Test
    public void paymentThatNoTestSetToPayIsCancelled() throws Exception {
        // With no card passed to payWith, the payment ends in cancel.
        start(placeOrder(), false);
        assertEquals("cancel", outcomes.get(0));
    }

    @Test
    public void paymentSetToPayReportsTheOrderAndTheCard() throws Exception {
        String order = placeOrder();
        ch.b.a.a.d.payWith(AppDriver.CARD);
        start(order, false);
        assertEquals(order, outcomes.get(0));
        assertEquals(AppDriver.CARD.a, ((CreditCardAlias) outcomes.get(1)).alias);
    }

    @Test
    public void paymentOfAnOrderTheShopDoesNotKnowFails() throws Exception {
        ch.b.a.a.d.payWith(AppDriver.CARD);
        // An order number the server never issued ends in an error report.
        start("R999999", false);
        assertTrue(String.valueOf(outcomes.get(0)).startsWith("error "));
    }

    @Test
    public void cardRegistrationSetToPayReportsTheCard() throws Exception {
        ch.b.a.a.d.payWith(AppDriver.CARD);
        // A registration with no order still reports through onPaymentMethodSelected, so the alias
        // is the second entry.
        start(null, true);
        CreditCardAlias card = (CreditCardAlias) outcomes.get(1);
        assertEquals("VIS", card.type);
        assertEquals(AppDriver.CARD.a, card.alias);
        assertEquals("424242xxxxxx4242", card.maskedCardNumber);
        assertEquals(2030, card.expiryDateYear);
    }
}
