/*
 * Drives the tickets screens under Robolectric against a local TicketServer that is started before
 * each test and stopped after it. buy() places and pays orders through the app's own ticket
 * service, and can shift the server clock to backdate a purchase. ticketsOf() opens MainActivity
 * for an order and waits until its pager shows the expected number of pages. The tests then check
 * paging, indicators, background colours, the QR payload, the past-purchase list, the polling of
 * unpaid orders and the caching of the day's background. buy() needs the server, so it works only
 * between startServer and stopServer.
 */
package com.albedor.android.wemlin.tickets.ui.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.albedor.android.wemlin.tickets.AppDriver;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.order.FullAndHalfPriceTickets;
import com.albedor.android.wemlin.tickets.service.order.ZoneTicket;
import com.albedor.android.wemlin.tickets.service.ticket.NumberOfZonesTicket;
import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.ticket.TicketClass2;
import com.albedor.android.wemlin.tickets.ui.home.MainActivity;
import com.albedor.android.wemlin.tickets.ui.multicard.MultiCardTest;
import com.albedor.android.wemlin.tickets.ui.ticketdescription.QrCodeTest;
import com.albedor.android.wemlin.tickets.ui.tickets.all.OldTicketsActivity;
import com.albedor.android.wemlin.tickets.ui.tickets.all.PurchaseListActivity;
import com.albedor.android.wemlin.tickets.ui.tickets.view.QrCodeImageView;
import com.albedor.android.wemlin.tickets.ui.tickets.view.SingleTicketView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import ticketserver.TicketServer;

@RunWith(RobolectricTestRunner.class)
public class TicketsTest {

    /**
     * One hour in milliseconds, 3,600,000. Because it is a long, -hoursAgo * HOURS is computed in
     * long; for example, 3 hours gives -10,800,000.
     */
    private static final long HOURS = 60 * 60 * 1000L;

    // a server of its own for each test: the device keeps its id, and with it its purchases
    private static TicketServer server;

    @Before
    public void startServer() throws Exception {
        server = TicketServer.startForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Buys one-zone tickets for that many adults at the server's time, that far from now; returns the order. */
    private static String buy(int adults, long hoursAgo) throws Exception {
        TicketsApplication app = TicketsApplication.getInstance();
        // A single second-class, full-price, one-zone ticket from the main station;
        // setRegularTickets then sets how many adults the order covers.
        FullAndHalfPriceTickets order = new FullAndHalfPriceTickets(new ZoneTicket(TicketClass2.SECOND, PriceType.FULL,
                false, app.getStationList().mainStation, new NumberOfZonesTicket(1)));
        order.setRegularTickets(adults);
        // Moving the server clock back makes the purchase look as if it was made hoursAgo hours
        // earlier; buy(1, 3) runs with an offset of -10,800,000 ms.
        server.setClockOffset(-hoursAgo * HOURS);
        try {
            String ref = app.getTicketService().orderTickets(order, true, null).orderId;
            // Pays 2.2 for each adult, so two adults pay 4.4.
            AppDriver.pay(ref, 2.2f * adults);
            return ref;
        } finally {
            server.setClockOffset(0);
        }
    }

    /** The main screen opened as a purchase of the order opens it, once its tickets show. */
    private static MainActivity ticketsOf(String order, final int pages) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("startTicketsActivity", order);
        intent.putExtra("showMessages", false);
        MainActivity main = (MainActivity) AppDriver.start(intent);
        // Returns only once the tickets show, so tests can look at the pages straight away.
        waitForPages(main, pages);
        return main;
    }

    private static ViewPager waitForPages(Activity screen, final int pages) throws Exception {
        final ViewPager pager = (ViewPager) screen.findViewById(R.id.ticketsHolder);
        // Polls until the adapter exists and has exactly the expected count. If the wait returns
        // without reaching it, the assert below fails and shows both counts.
        AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is null until tickets load, so it must be checked before getCount is
                // called.
                return pager.getAdapter() != null && pager.getAdapter().getCount() == pages;
            }
        });
        assertEquals(pages, pager.getAdapter().getCount());
        return pager;
    }

    /** The colour at the top of the tickets background. */
    private static int backgroundTop(Activity screen) {
        // Reads the background view's private field bgColorTop by reflection and unboxes it from
        // Integer.
        return (Integer) ReflectionHelpers.getField(screen.findViewById(R.id.ticketsBackground), "bgColorTop");
    }

    @Test
    public void boughtTicketsArePagedAndEachFlipsToTheQrCodeOfItsPayload() throws Exception {
        // Two adults give two tickets, one page each, and one indicator per page.
        String order = buy(2, 0);
        MainActivity main = ticketsOf(order, 2);
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.ticketsIndicatorHolder)).getChildCount());
        // Hidden because no other purchase exists; the expired-purchase test sees the button once
        // an older purchase exists.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.ticketsFragmentAllTicketsButton).getVisibility());
        assertEquals(main.getResources().getColor(R.color.ticket_bg_valid_top), backgroundTop(main));

        SingleTicketView ticket = AppDriver.find(main.findViewById(R.id.ticketsHolder), SingleTicketView.class);
        // The click flips the ticket to show its QR code.
        ticket.performClick();
        assertTrue(ticket.flipped);
        QrCodeImageView code = AppDriver.find(ticket, QrCodeImageView.class);
        String read = QrCodeTest.read(((BitmapDrawable) code.getDrawable()).getBitmap());
        // The pattern is the order, a dash, the ticket index (0 or 1 for two tickets), a colon and
        // digits. The decoded text is the failure message.
        assertTrue(read, read.matches("TICKET:" + order + "-[01]:\\d+"));
    }

    @Test
    public void expiredPurchaseIsOfferedAmongPastPurchasesWithItsTicketInTheExpiredColour() throws Exception {
        // The purchase backdated three hours is the one the test expects to be expired. The
        // current purchase opens the main screen with a single page.
        buy(1, 3);
        MainActivity main = ticketsOf(buy(1, 0), 1);
        View allTickets = main.findViewById(R.id.ticketsFragmentAllTicketsButton);
        assertEquals(View.VISIBLE, allTickets.getVisibility());
        allTickets.performClick();
        Activity purchases = AppDriver.next(main);
        assertTrue(purchases instanceof PurchaseListActivity);
        final ListView list = (ListView) purchases.findViewById(R.id.listView);
        AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        // Footer rows count in the adapter, so they are subtracted. Two purchases exist but one
        // row remains, which is the expired purchase.
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        shadowOf(list).performItemClick(0);
        Activity old = AppDriver.next(purchases);
        assertTrue(old instanceof OldTicketsActivity);
        ViewPager pager = waitForPages(old, 1);
        // Gives the old-tickets screen 300 ms to lay out; a height of zero means the ticket page
        // was never measured.
        AppDriver.run(300);
        assertTrue("the ticket has no height", pager.getHeight() > 0);
        assertEquals(old.getResources().getColor(R.color.ticket_bg_invalid_top), backgroundTop(old));
    }

    @Test
    public void orderNotYetPaidIsPolledByOneChainAfterTheScreenReturns() throws Exception {
        FullAndHalfPriceTickets order = new FullAndHalfPriceTickets(new ZoneTicket(TicketClass2.SECOND, PriceType.FULL,
                false, TicketsApplication.getInstance().getStationList().mainStation, new NumberOfZonesTicket(1)));
        order.setRegularTickets(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // The order is placed but never paid, so the screen keeps polling the server for its
        // tickets.
        intent.putExtra("startTicketsActivity",
                TicketsApplication.getInstance().getTicketService().orderTickets(order, true, null).orderId);
        intent.putExtra("showMessages", false);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        AppDriver.run(2500);
        // Pausing and resuming must not start a second polling chain beside the first.
        screen.pause().resume();
        AppDriver.run(500);
        // The baseline is taken after the resume has settled, so only the next six seconds are
        // counted.
        int polls = server.requestCount("/listTickets");
        AppDriver.run(6000);
        // The divisor takes one chain to poll about six times in 6,000 ms. Rounding maps 5 to 7
        // new requests to 1 and about 12 requests to 2, so a duplicate chain fails the assert.
        int chains = Math.round((server.requestCount("/listTickets") - polls) / 6f);
        assertEquals(1, chains);
    }

    @Test
    public void cardStampedAfterAnotherTicketOpensOnItsOwnPageAndIndicator() throws Exception {
        TicketsApplication app = TicketsApplication.getInstance();
        String first = buy(1, 0);
        String ref = MultiCardTest.buyCard();
        app.getTicketService().activateTicket("C" + ref.substring(1), "8590056");

        // Two pages: the ticket from the first purchase and the activated card.
        MainActivity main = ticketsOf(first, 2);
        // The screen should open at this id once the drawer's second row reloads the tickets.
        main.pendingTicketId = "C" + ref.substring(1);
        ListView drawer = (ListView) main.drawerFragment.getView();
        drawer.performItemClick(drawer.getChildAt(1), 1, 0);
        AppDriver.run(500);
        ViewPager pager = waitForPages(main, 2);
        int page = pager.getCurrentItem();
        // A page past the first shows that the screen jumped to the card instead of staying on the
        // other ticket.
        assertTrue(page > 0);
        ViewGroup indicators = (ViewGroup) main.findViewById(R.id.ticketsIndicatorHolder);
        // The first page's indicator is built from the empty circle and the card page's indicator
        // from the full one; getCreatedFromResId gives the drawable resource each was made from.
        assertEquals(R.drawable.shape_circle_empty, shadowOf(indicators.getChildAt(0).findViewById(R.id.ticketIndicator)
                .getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.shape_circle_full, shadowOf(indicators.getChildAt(page).findViewById(
                R.id.ticketIndicator).getBackground()).getCreatedFromResId());
    }

    @Test
    public void backgroundOfTheDayIsFetchedOnceThenTakenFromTheCache() throws Exception {
        String order = buy(1, 0);
        // The baselines are read after the purchase, so only the two openings below are measured.
        int details = server.requestCount("/getBackgroundDetails");
        int active = server.requestCount("/getActiveBackground");
        ticketsOf(order, 1);
        ticketsOf(order, 1);
        // The active background is asked for on each opening, but its details only on the first;
        // the second opening takes them from the cache.
        assertEquals(active + 2, server.requestCount("/getActiveBackground"));
        assertEquals(details + 1, server.requestCount("/getBackgroundDetails"));
    }
}
