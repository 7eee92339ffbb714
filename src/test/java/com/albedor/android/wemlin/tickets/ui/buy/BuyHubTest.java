/*
 * Robolectric tests that drive the buy hub on the main screen against the ticket server set up by
 * WithTicketServer. They place the device, pick start and end stations in picker screens, and use
 * tiles, favourites, special offers and the other-ticket and multi-ride screens, then check the
 * order intents the hub starts. Most steps follow one pattern: a click records a started activity
 * on the host's shadow, AppDriver.start launches that intent as a live activity, the test acts in
 * it, and AppDriver.returnResult hands its result back to the host. Where a screen fills in after
 * a load, AppDriver.runUntil polls a condition instead of relying on a fixed run time. click and
 * pick are package-visible so OrderTest can reuse them.
 */
package com.albedor.android.wemlin.tickets.ui.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.location.LocationManager;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.AppDriver;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.WithTicketServer;
import com.albedor.android.wemlin.tickets.service.order.FullAndHalfPriceTickets;
import com.albedor.android.wemlin.tickets.service.order.ZoneTicket;
import com.albedor.android.wemlin.tickets.service.purchase.StationTicket;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;
import com.albedor.android.wemlin.tickets.service.storage.StoresTest;
import com.albedor.android.wemlin.tickets.service.ticket.NumberOfZonesTicket;
import com.albedor.android.wemlin.tickets.ui.buy.station.NearbyStationsActivity;
import com.albedor.android.wemlin.tickets.ui.buy.station.StationsActivity;
import com.albedor.android.wemlin.tickets.ui.buy.station.StationsWithinReachActivity;
import com.albedor.android.wemlin.tickets.ui.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BuyHubTest extends WithTicketServer {

    /**
     * Starts a fresh MainActivity for each call; tests that expect a start station call
     * AppDriver.locate before this, and the search test turns location off first.
     */
    private static MainActivity hub() throws Exception {
        // the onboarding that the buy screen shows until it is seen has its own tests
        TicketsApplication.getInstance().preferences.putBoolean("hasSeenOnBoarding", true);
        return (MainActivity) AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /**
     * Reads a TextView's text from anywhere in the activity's window by searching from the decor
     * view.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * The cast throws ClassCastException when the id belongs to a view that is not a TextView, and
     * getText throws NullPointerException when the id is not found under the view.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Runs until the start station shows under that name. */
    private static void waitForStation(final Activity hub, final String name) throws Exception {
        AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return name.equals(text(hub, R.id.startStationName));
            }
        });
    }

    /** Clicks the view, then starts the screen that the click started and returns it. */
    static Activity click(Activity host, int id) throws Exception {
        // The click only queues an activity start, so the run lets the click handler finish before
        // the request is read.
        host.findViewById(id).performClick();
        AppDriver.run(200);
        // peekNextStartedActivityForResult, unlike getNextStartedActivity, leaves the request
        // queued; it returns null when the click started nothing for a result, and then reading
        // intent throws NullPointerException.
        Activity started = AppDriver.start(shadowOf(host).peekNextStartedActivityForResult().intent);
        // Gives the started screen time to load its content before the caller looks at it.
        AppDriver.run(300);
        return started;
    }

    /** Clicks the list entry whose text starts with the text. */
    static void pick(Activity picker, String text) throws Exception {
        final ListView list = (ListView) picker.findViewById(R.id.listView);
        // The adapter may still be missing or empty while the station data loads, so this polls
        // until at least one entry exists.
        AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        // populateItems creates the row views, without which getChildAt returns nothing to read
        // texts from or click.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<String>();
            AppDriver.collectTexts(list.getChildAt(i), texts);
            // List.toString joins the row's texts as "[first, second, ...]", so this matches when
            // the row's first text begins with the text; for example texts ["Schulhaus, Birkwil",
            // …] give "[Schulhaus, Birkwil, …", which starts with "[Schulhaus, Birkwil". Because
            // entries are joined with ", ", a text containing a comma can also match a first entry
            // "Schulhaus" followed by a second "Birkwil". Only the first matching row is clicked.
            if (texts.toString().startsWith("[" + text)) {
                list.performItemClick(list.getChildAt(i), i, 0);
                return;
            }
        }
        // No row matched, so the error lists every text in the list to show what was offered
        // instead.
        List<String> all = new ArrayList<String>();
        AppDriver.collectTexts(list, all);
        throw new AssertionError(text + " not listed in " + all);
    }

    @Test
    public void hubFindsTheNearestStationOfTheDevice() throws Exception {
        // With the device placed at this fix, the server's station data is expected to make
        // Birkwil, Dorfplatz the nearest station.
        AppDriver.locate(47.0001, 7.4431);
        MainActivity main = hub();
        waitForStation(main, "Birkwil, Dorfplatz");
        // The place line shows the zone of the station that was found, and a found station enables
        // the short-trip tile.
        assertEquals("zone 11", text(main, R.id.startStationPlace));
        assertTrue(main.findViewById(R.id.select_ticket_short_trip_button).isEnabled());
    }

    @Test
    public void stationSearchedByNameIsPickedAsTheStartStation() throws Exception {
        // With location turned off, the start station button opens the name search,
        // StationsActivity, rather than the nearby list that a located device gets in the next
        // test.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLocationEnabled(false);
        MainActivity main = hub();
        Activity stations = click(main, R.id.startStationChangeButton);
        assertTrue(stations instanceof StationsActivity);
        SearchView search = AppDriver.find(stations.getWindow().getDecorView(), SearchView.class);
        // The query is lowercase, has no umlaut and shortens both words, yet must still find the
        // station; the run gives the list time to filter.
        search.setQuery("grunau schl", false);
        AppDriver.run(500);
        // The picker lists the name before the place, as in "Schloss, Grünau", while the hub shows
        // the place first, as in "Grünau, Schloss".
        pick(stations, "Schloss, Grünau");
        AppDriver.returnResult(main, stations);
        waitForStation(main, "Grünau, Schloss");
    }

    @Test
    public void stationPickedFromTheNearbyStationsClosestFirst() throws Exception {
        AppDriver.locate(47.0001, 7.4431);
        MainActivity main = hub();
        waitForStation(main, "Birkwil, Dorfplatz");
        Activity nearby = click(main, R.id.startStationChangeButton);
        assertTrue(nearby instanceof NearbyStationsActivity);
        pick(nearby, "Schulhaus, Birkwil");
        AppDriver.returnResult(main, nearby);
        waitForStation(main, "Birkwil, Schulhaus");
    }

    @Test
    public void endStationPickedWithinReachOpensTheOrderForIt() throws Exception {
        AppDriver.locate(47.0001, 7.4431);
        MainActivity main = hub();
        waitForStation(main, "Birkwil, Dorfplatz");
        // The end-station button opens the list of stations within reach of the current start
        // station.
        Activity reach = click(main, R.id.select_ticket_search_station_button);
        assertTrue(reach instanceof StationsWithinReachActivity);
        pick(reach, "Bahnhof, Birkwil");
        AppDriver.returnResult(main, reach);
        // Once the picked end station is returned, the hub starts the order overview itself; the
        // end station travels in the "shouldRequestRoutes" extra and is expected to carry id
        // 8590049.
        Intent order = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderOverviewActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("8590049", ((Station2) order.getSerializableExtra("shouldRequestRoutes")).stationId);
    }

    @Test
    public void homeTileOpensTheOrderOverviewWithItsTicketFromTheStartStation() throws Exception {
        AppDriver.locate(47.0001, 7.4431);
        MainActivity main = hub();
        waitForStation(main, "Birkwil, Dorfplatz");
        // The one-zone tile starts the order directly, with no picker in between, so the next
        // started activity is the order overview.
        main.findViewById(R.id.select_ticket_one_zone_button).performClick();
        Intent order = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderOverviewActivity.class.getName(), order.getComponent().getClassName());
        // The order holds a full-price ZoneTicket for one zone whose start station is the one
        // found by location, expected here as 8590056.
        ZoneTicket ticket = (ZoneTicket) ((FullAndHalfPriceTickets) order.getSerializableExtra("ticket_order"))
                .getFullPriceTicket();
        assertEquals(1, ((NumberOfZonesTicket) ticket.zoneDescriptor).zones);
        assertEquals("8590056", ticket.startStation.stationId);
    }

    @Test
    public void favouriteChosenForATileIsStoredShownAndReset() throws Exception {
        // No location is set here; the favourite tiles are used without a start station.
        MainActivity main = hub();
        ViewGroup favourites = (ViewGroup) main.findViewById(R.id.favouritesContainer);
        // Favourite tile 1 is empty, and clicking its text opens a station choice screen for a
        // result.
        favourites.getChildAt(1).findViewById(R.id.placePrimaryText).performClick();
        AppDriver.run(200);
        Activity choice = AppDriver.start(shadowOf(main).peekNextStartedActivityForResult().intent);
        pick(choice, "Kirche, Chälen");
        AppDriver.returnResult(main, choice);
        // After the station is returned, the hub asks for a label in an AlertDialog; the positive
        // button stores it and shows it on the tile.
        AlertDialog label = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) label.findViewById(R.id.editText)).setText("Church");
        label.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.run(300);
        assertEquals("Church", text(favourites.getChildAt(1), R.id.placePrimaryText));

        // The tile's overflow menu opens as a popup window, whose rows are only created after
        // populateItems.
        favourites.getChildAt(1).findViewById(R.id.placeMenu).performClick();
        ListView menu = AppDriver.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                ListView.class);
        shadowOf(menu).populateItems();
        // Menu entry 1 resets the tile, which then shows the empty-tile text again.
        menu.performItemClick(menu.getChildAt(1), 1, 0);
        AppDriver.run(300);
        assertEquals("Add a favourite", text(favourites.getChildAt(1), R.id.placePrimaryText));
    }

    @Test
    public void specialOfferOfTheServerIsShownAndOrdered() throws Exception {
        AppDriver.locate(47.0001, 7.4431);
        MainActivity main = hub();
        waitForStation(main, "Birkwil, Dorfplatz");
        // The special offer row is filled from the server, which supplies its label; it is visible
        // only after the server answered.
        View offer = main.findViewById(R.id.select_ticket_button_holder_row_multi_ride_card_enabled_special_ticket);
        assertEquals(View.VISIBLE, offer.getVisibility());
        assertEquals("Excursion to Alderbrugg", text(offer, R.id.select_ticket_special_tickets_button));
        offer.findViewById(R.id.select_ticket_special_tickets_button).performClick();
        Intent order = shadowOf(main).getNextStartedActivity();
        // Ordering the offer opens the order with the offer's end station, expected here as
        // 8590007.
        assertEquals("8590007", ((Station2) order.getSerializableExtra("shouldRequestRoutes")).stationId);
    }

    /** The button of the screen with that text. */
    private static View button(Activity screen, String text) {
        // Only touchable views are checked, and contentEquals compares the exact text, so a label
        // with a different case or extra spaces is not matched; the first match wins.
        for (View view : screen.getWindow().getDecorView().getTouchables()) {
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                return view;
            }
        }
        // Fails the test with the searched text when no touchable TextView carries it.
        throw new AssertionError(text + " not shown");
    }

    @Test
    public void otherTicketChosenOpensItsOrderFromTheStartStation() throws Exception {
        AppDriver.locate(47.0001, 7.4431);
        MainActivity main = hub();
        waitForStation(main, "Birkwil, Dorfplatz");
        main.findViewById(R.id.select_ticket_other_tickets_button).performClick();
        // The other-tickets screen is started without a result, so it is read with
        // getNextStartedActivity.
        Activity others = AppDriver.start(shadowOf(main).getNextStartedActivity());
        button(others, "3 zones").performClick();
        // The zone button starts the order at once from the other-tickets screen; the ticket keeps
        // the hub's start station.
        ZoneTicket ticket = (ZoneTicket) ((FullAndHalfPriceTickets) shadowOf(others).getNextStartedActivity()
                .getSerializableExtra("ticket_order")).getFullPriceTicket();
        assertEquals(3, ((NumberOfZonesTicket) ticket.zoneDescriptor).zones);
        assertEquals("8590056", ticket.startStation.stationId);
    }

    @Test
    public void multiRideCardTicketChosenIsQuotedBoughtAndListedUnderTheCards() throws Exception {
        // Marks registration as accepted, so the buy button goes to payment and does not open
        // RegistrationActivity first.
        OrderTest.accepted();
        MainActivity main = hub();
        main.findViewById(R.id.select_ticket_multi_ride_card_button).performClick();
        Activity cards = AppDriver.start(shadowOf(main).getNextStartedActivity());
        button(cards, "2 zones").performClick();
        Intent order = shadowOf(cards).getNextStartedActivity();
        ZoneTicket ticket = (ZoneTicket) ((FullAndHalfPriceTickets) order.getSerializableExtra("ticket_order"))
                .getFullPriceTicket();
        assertEquals(2, ((NumberOfZonesTicket) ticket.zoneDescriptor).zones);
        // A ticket chosen from the multi-ride screen is a return-journey ticket.
        assertTrue(ticket.returnJourney);

        OrderOverviewActivity overview = (OrderOverviewActivity) AppDriver.start(order);
        OrderTest.waitForBuy(overview, "Buy for CHF 9.70");
        // payWith receives the card before the buy click; the finally block gives it null again,
        // even after a failed assertion, so the card does not reach later tests.
        ch.b.a.a.d.payWith(AppDriver.CARD);
        try {
            overview.findViewById(R.id.order_buy_button).performClick();
            MainActivity bought = AppDriver.follow(overview, MainActivity.class);
            final ViewPager pager = (ViewPager) bought.findViewById(R.id.multiCardActivity_cardsholder);
            // The purchase comes back asynchronously, so this polls until the multi-ride pager
            // holds exactly one card; the null checks cover the pager and adapter before they
            // exist.
            AppDriver.runUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() == 1;
                }
            });
            assertEquals(1, pager.getAdapter().getCount());
        } finally {
            ch.b.a.a.d.payWith(null);
        }
    }

    @Test
    public void subscriptionZonesEnteredLeadToAConnectingTicketOrder() throws Exception {
        AppDriver.locate(47.0001, 7.4431);
        MainActivity main = hub();
        waitForStation(main, "Birkwil, Dorfplatz");
        main.findViewById(R.id.select_ticket_other_tickets_button).performClick();
        // The connecting ticket goes through three starts: the other-tickets screen, the order
        // overview, and then ConnectingTicketActivity, which the overview opens by itself.
        Activity others = AppDriver.start(shadowOf(main).getNextStartedActivity());
        button(others, "Connecting ticket").performClick();
        Activity overview = AppDriver.start(shadowOf(others).getNextStartedActivity());
        Activity connecting = AppDriver.start(shadowOf(overview).getNextStartedActivity());
        assertTrue(connecting instanceof ConnectingTicketActivity);

        Activity zones = click(connecting, R.id.subscriptionRegisterNotice);
        ((EditText) zones.findViewById(R.id.editText)).setText("10 11");
        button(zones, "Apply").performClick();
        AppDriver.returnResult(connecting, zones);
        // The summary repeats the zones as entered, "zones: 10 11".
        assertEquals("zones: 10 11", text(connecting, R.id.subscriptionZoneSummary));

        Activity stations = click(connecting, R.id.startStationChangeButton);
        pick(stations, "Bahnhof, Birkwil");
        AppDriver.returnResult(connecting, stations);
        // Start and end stations are picked with the same screens the hub uses, and the order
        // starts as soon as the end station is returned.
        Activity reach = click(connecting, R.id.mfkDestinationChooseDestination);
        pick(reach, "Schulhaus, Birkwil");
        AppDriver.returnResult(connecting, reach);
        Intent order = shadowOf(connecting).getNextStartedActivity();
        ZoneTicket ticket = (ZoneTicket) ((FullAndHalfPriceTickets) order.getSerializableExtra("ticket_order"))
                .getFullPriceTicket();
        // The ticket is already validated, and its discount holds the subscription zones joined as
        // "10;11".
        assertTrue(ticket.validated);
        assertEquals("10;11", ticket.discount.joinWithSemicolons());
        assertEquals("8590049", ticket.startStation.stationId);

        // bought, it shows as a connecting ticket, also once read back after a restart
        OrderTest.accepted();
        // The order is started as a live activity, so the purchase goes through the same buy flow
        // as in the multi-ride test.
        Activity buy = AppDriver.start(order);
        OrderTest.waitForBuy(buy, "Buy for CHF 1.10");
        ch.b.a.a.d.payWith(AppDriver.CARD);
        try {
            buy.findViewById(R.id.order_buy_button).performClick();
            final View tickets = AppDriver.follow(buy, MainActivity.class).getWindow().getDecorView();
            // Polls until the tickets screen shows the price paid, which shows that the new
            // purchase has been listed.
            AppDriver.runUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    List<String> texts = new ArrayList<String>();
                    AppDriver.collectTexts(tickets, texts);
                    return texts.toString().contains("CHF 1.10");
                }
            });
            List<String> texts = new ArrayList<String>();
            AppDriver.collectTexts(tickets, texts);
            // The first collected text must both start with the ticket's name and end with the
            // subscription notice; the message shows that text when it does not.
            assertTrue(texts.get(0), texts.get(0).startsWith("Connecting ticket")
                    && texts.get(0).endsWith("This ticket is only valid together with your subscription."));
            // The purchase stores read back as after a restart must still mark the first ticket
            // validated.
            assertTrue(((StationTicket) StoresTest.purchasesReadAfterARestart().get(0).getFirstTicket()).validated);
        } finally {
            ch.b.a.a.d.payWith(null);
        }
    }
}
