/*
 * Robolectric tests of the order overview against the ticket server: the price quote, via routes,
 * passenger changes, registration before the first purchase, the choice of a stored payment
 * method, and the results of an unpaid and a paid purchase. overview() builds a one-zone,
 * second-class order for one adult and starts OrderOverviewActivity directly, with the same
 * "ticket_order" and "shouldRequestRoutes" extras the hub sends. The tests notice a finished quote
 * through the buy button's label, which waitForBuy polls. Request counts on the test server show
 * how many quotes or payment notifications a step caused. accepted and waitForBuy are
 * package-visible for BuyHubTest.
 */
package com.albedor.android.wemlin.tickets.ui.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.AppDriver;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.WithTicketServer;
import com.albedor.android.wemlin.tickets.service.order.FullAndHalfPriceTickets;
import com.albedor.android.wemlin.tickets.service.order.TicketOrder;
import com.albedor.android.wemlin.tickets.service.order.ZoneTicket;
import com.albedor.android.wemlin.tickets.service.payment.alias.CreditCardAlias;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;
import com.albedor.android.wemlin.tickets.service.ticket.NumberOfZonesTicket;
import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.ticket.TicketClass2;
import com.albedor.android.wemlin.tickets.ui.buy.payment.PaymentChooserActivity;
import com.albedor.android.wemlin.tickets.ui.home.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class OrderTest extends WithTicketServer {

    /**
     * Runs after every test, also after a failing one, so a card given to payWith never reaches
     * the next test.
     */
    @After
    public void unpaid() {
        ch.b.a.a.d.payWith(null);
    }

    /**
     * Looks up the station by id in the application's station list with its station finder.
     */
    private static Station2 station(String id) throws Exception {
        TicketsApplication app = TicketsApplication.getInstance();
        return app.getStationFinder().findById(app.getStationList().stations, id);
    }

    /** The overview of a second-class zone ticket for one adult from the station, to the end station if any. */
    private static OrderOverviewActivity overview(String from, Station2 to) throws Exception {
        FullAndHalfPriceTickets order = new FullAndHalfPriceTickets(new ZoneTicket(TicketClass2.SECOND, PriceType.FULL,
                false, station(from), new NumberOfZonesTicket(1)));
        // Sets the order to one adult ticket, which is the count the later passenger-change test
        // starts from.
        order.setRegularTickets(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderOverviewActivity.class);
        intent.putExtra("ticket_order", order);
        // The end station may be null; tile orders are opened that way and then show only the
        // start station.
        intent.putExtra("shouldRequestRoutes", to);
        return (OrderOverviewActivity) AppDriver.start(intent);
    }

    private static String buyText(Activity overview) {
        // The buy button is a SpecialButton whose label lives in an inner TextView.
        return ((SpecialButton) overview.findViewById(R.id.order_buy_button)).getTextView().getText().toString();
    }

    /** Runs until the buy button offers the text. */
    static void waitForBuy(final Activity overview, final String text) throws Exception {
        AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(buyText(overview));
            }
        });
        // Repeats the check as an assertion, so a wrong label fails with the expected and the
        // shown text.
        assertEquals(text, buyText(overview));
    }

    static void accepted() {
        // Sets the same preference that a completed registration stores, so later buy clicks skip
        // RegistrationActivity.
        TicketsApplication.getInstance().preferences.putBoolean("registrationAccept", true);
    }

    @Test
    public void orderCountsTheTicketsOfEveryEntryOfAPriceType() throws Exception {
        ZoneTicket one = new ZoneTicket(TicketClass2.SECOND, PriceType.HALF_PRICE, false, station("8590007"),
                new NumberOfZonesTicket(1));
        one.numberOfTickets = 2;
        ZoneTicket other = new ZoneTicket(TicketClass2.SECOND, PriceType.HALF_PRICE, false, station("8590007"),
                new NumberOfZonesTicket(2));
        other.numberOfTickets = 1;
        // Tickets are counted over every entry of the price type, so 2 from one entry plus 1 from
        // the other give 3, even though the two entries differ in zones.
        assertEquals(3, new TicketOrder(one, other).countTicketsOfType(PriceType.HALF_PRICE));
    }

    @Test
    public void tileTicketOverviewQuotesTheServersPrice() throws Exception {
        // The request count is read before the overview starts, so only the quote for this order
        // is measured.
        int orders = server.requestCount("/orderTickets");
        OrderOverviewActivity overview = overview("8590007", null);
        waitForBuy(overview, "Buy for CHF 2.20");
        // Opening the overview sends exactly one order request to quote the price.
        assertEquals(orders + 1, server.requestCount("/orderTickets"));
        assertEquals("Alderbrugg, Bahnhof", ((TextView) overview.findViewById(R.id.orderOverviewStation)).getText()
                .toString());
    }

    @Test
    public void routeTicketIsPricedForTheViaRouteChosen() throws Exception {
        OrderOverviewActivity overview = overview("8590056", station("8590112"));
        final ViewGroup vias = (ViewGroup) overview.findViewById(R.id.orderOverviewViaButtonsHolder);
        // The via buttons arrive with the route answer; two of them are expected, and button 1 is
        // the route via Alderbrugg.
        AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return vias.getChildCount() == 2;
            }
        });
        assertEquals("via Alderbrugg", ((TextView) vias.getChildAt(1).findViewById(R.id.orderOverviewViaStation))
                .getText().toString());
        vias.getChildAt(1).findViewById(R.id.orderOverviewViaButton).performClick();
        // Choosing the via route requests a new quote, which changes the price from the direct
        // one.
        waitForBuy(overview, "Buy for CHF 5.00");
    }

    @Test
    public void passengersChangedAreQuotedTogether() throws Exception {
        OrderOverviewActivity overview = overview("8590007", null);
        waitForBuy(overview, "Buy for CHF 2.20");
        Activity change = BuyHubTest.click(overview, R.id.order_change_button);
        // Adds an adult and a reduced ticket to the one adult already set, giving 2 adults and 1
        // reduced ticket, that is 3 tickets quoted together.
        change.findViewById(R.id.changeTicketIncrementAdult).performClick();
        change.findViewById(R.id.changeTicketIncrementReduced).performClick();
        // Going back ends the change screen, and returnResult then delivers its result to the
        // overview.
        change.onBackPressed();
        AppDriver.returnResult(overview, change);
        waitForBuy(overview, "Buy 3 tickets for CHF 5.50");
    }

    @Test
    public void registrationIsAskedBeforeTheFirstPurchaseAndRefusesABadEmail() throws Exception {
        final int orders = server.requestCount("/orderTickets");
        OrderOverviewActivity overview = overview("8590007", null);
        waitForBuy(overview, "Buy for CHF 2.20");
        Activity registration = BuyHubTest.click(overview, R.id.order_buy_button);
        // Without the accepted preference, the first buy click opens RegistrationActivity instead
        // of payment.
        assertTrue(registration instanceof RegistrationActivity);
        ((CompoundButton) registration.findViewById(R.id.registerAcceptSwitch)).setChecked(true);
        ((CompoundButton) registration.findViewById(R.id.registerEmailSwitch)).setChecked(true);
        EditText email = (EditText) registration.findViewById(R.id.registerEmailEditText);
        email.setText("not an address");
        registration.findViewById(R.id.registerButton).performClick();
        // A malformed email keeps the screen open and sets an error on the field.
        assertFalse(registration.isFinishing());
        assertNotNull(email.getError());

        email.setText("rider@example.org");
        registration.findViewById(R.id.registerButton).performClick();
        assertTrue(registration.isFinishing());
        AppDriver.returnResult(overview, registration);
        assertTrue(TicketsApplication.getInstance().preferences.getBoolean("registrationAccept", false));
        AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // One order request came from the first quote; registering leads to a second one,
                // so the count must reach orders + 2.
                return server.requestCount("/orderTickets") == orders + 2;
            }
        });
        assertEquals(orders + 2, server.requestCount("/orderTickets"));

        // the email switched off at the next visit is no longer used
        registration = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), RegistrationActivity.class));
        CompoundButton emailSwitch = (CompoundButton) registration.findViewById(R.id.registerEmailSwitch);
        // A second visit restores the email switch as it was left, switched on.
        assertTrue(emailSwitch.isChecked());
        emailSwitch.setChecked(false);
        ((CompoundButton) registration.findViewById(R.id.registerAcceptSwitch)).setChecked(true);
        registration.findViewById(R.id.registerButton).performClick();
        // The default passed here is true, so reading false shows the switched-off email was
        // written.
        assertFalse(TicketsApplication.getInstance().preferences.getBoolean("usesRegistrationEmail", true));
    }

    @Test
    public void paymentMethodIsChosenFromTheStoredOnes() throws Exception {
        accepted();
        TicketsApplication app = TicketsApplication.getInstance();
        // Two card aliases are stored in order; the chooser lists them in that order, so row 1 is
        // the alias "2222".
        app.getPaymentMethodStorage().saveAlias(new CreditCardAlias("VIS", "1111", "411111xxxxxx1111", 2031, 1, "A"));
        app.getPaymentMethodStorage().saveAlias(new CreditCardAlias("ECA", "2222", "522222xxxxxx2222", 2031, 2, "A"));
        // This preference makes the buy click ask for the payment method even though stored
        // aliases exist.
        app.preferences.putBoolean("alwaysPromptForPaymentMethod", true);
        OrderOverviewActivity overview = overview("8590007", null);
        waitForBuy(overview, "Buy for CHF 2.20");
        overview.findViewById(R.id.order_buy_button).performClick();
        // The chooser starts asynchronously after the click, so this polls until a start for a
        // result has been recorded.
        AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(overview).peekNextStartedActivityForResult() != null;
            }
        });
        Activity chooser = AppDriver.start(shadowOf(overview).peekNextStartedActivityForResult().intent);
        assertTrue(chooser instanceof PaymentChooserActivity);
        ViewGroup methods = (ViewGroup) chooser.findViewById(R.id.methodsContainer);
        AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return methods.getChildCount() == 2;
            }
        });
        methods.getChildAt(1).findViewById(R.id.paymentMethodItemContainer).performClick();
        chooser.findViewById(R.id.paymentChooserChooseSelected).performClick();
        // Confirming the chosen row puts the chosen alias into the chooser's result under
        // "selectedAlias".
        assertEquals("2222", ((CreditCardAlias) shadowOf(chooser).getResultIntent().getSerializableExtra(
                "selectedAlias")).alias);
    }

    @Test
    public void unpaidPaymentLeavesNoPurchase() throws Exception {
        accepted();
        // No card is given to payWith in this test, so the buy click must end without paying.
        int paid = server.requestCount("/paymentNotification");
        OrderOverviewActivity overview = overview("8590007", null);
        waitForBuy(overview, "Buy for CHF 2.20");
        overview.findViewById(R.id.order_buy_button).performClick();
        // The buy button returns to its quote label after the unpaid attempt.
        waitForBuy(overview, "Buy for CHF 2.20");
        assertEquals(paid, server.requestCount("/paymentNotification"));
        // No payment notification reached the server, and no screen such as the main screen was
        // started.
        assertEquals(null, shadowOf(overview).getNextStartedActivity());
    }

    @Test
    public void paidPaymentEndsOnTheMainScreenWithTheBoughtTicket() throws Exception {
        accepted();
        OrderOverviewActivity overview = overview("8590007", null);
        waitForBuy(overview, "Buy for CHF 2.20");
        // With a card given to payWith, the buy click completes the payment and leads on to the
        // main screen.
        ch.b.a.a.d.payWith(AppDriver.CARD);
        overview.findViewById(R.id.order_buy_button).performClick();
        MainActivity main = AppDriver.follow(overview, MainActivity.class);
        // After paying, the card used is kept as a stored payment alias.
        assertTrue(TicketsApplication.getInstance().getPaymentMethodStorage().hasAliases());
        final View tickets = main.getWindow().getDecorView();
        // Polls until the main screen lists a text with the price paid, which shows the bought
        // ticket.
        AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                java.util.List<String> texts = new java.util.ArrayList<String>();
                AppDriver.collectTexts(tickets, texts);
                return texts.toString().contains("CHF 2.20");
            }
        });
        java.util.List<String> texts = new java.util.ArrayList<String>();
        AppDriver.collectTexts(tickets, texts);
        assertTrue(texts.toString(), texts.toString().contains("CHF 2.20"));
    }
}
