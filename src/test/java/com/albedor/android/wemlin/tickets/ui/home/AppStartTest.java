/*
 * Tests of the app's ways in: the launcher leads to MainActivity showing the buy screen, each
 * drawer entry either swaps the fragment in the main container or starts its own screen, and a
 * BUY_TICKETS intent to UpdateActivity ends on the order overview for its two stations. shown()
 * reads which fragment sits in R.id.container, which is how fragment switches are checked.
 */
package com.albedor.android.wemlin.tickets.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.albedor.android.wemlin.tickets.AppDriver;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.WithTicketServer;
import com.albedor.android.wemlin.tickets.service.order.FullAndHalfPriceTickets;
import com.albedor.android.wemlin.tickets.service.order.StartStationTicket;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;
import com.albedor.android.wemlin.tickets.ui.UpdateActivity;
import com.albedor.android.wemlin.tickets.ui.buy.OrderOverviewActivity;
import com.albedor.android.wemlin.tickets.ui.buy.SelectTicketFragment;
import com.albedor.android.wemlin.tickets.ui.multicard.MultiCardFragment2;
import com.albedor.android.wemlin.tickets.ui.settings.AboutActivity;
import com.albedor.android.wemlin.tickets.ui.settings.SettingsFragment;
import com.albedor.android.wemlin.tickets.ui.settings.TermsActivity;
import com.albedor.android.wemlin.tickets.ui.settings.multicard.MultiCardChooserActivity;
import com.albedor.android.wemlin.tickets.ui.settings.multicard.MulticardTakeActivity;
import com.albedor.android.wemlin.tickets.ui.tickets.TicketsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends WithTicketServer {

    private static Fragment shown(MainActivity main) {
        // The fragment currently placed in the main container, which the drawer and the launcher
        // change.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void launcherOpensTheMainScreenWithTheBuyScreen() throws Exception {
        // AppDriver.follow goes from the launched activity on to the MainActivity it opens.
        MainActivity main = AppDriver.follow(AppDriver.launch(), MainActivity.class);
        AppDriver.run(500);
        assertTrue(shown(main) instanceof SelectTicketFragment);
        assertEquals("Buy ticket", String.valueOf(main.getSupportActionBar().getTitle()));
    }

    @Test
    public void drawerOpensEachOfItsEntries() throws Exception {
        // setup() takes the activity through creation to resumed, so the drawer fragment's list
        // view exists.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = (ListView) main.drawerFragment.getView();
        // The two arrays are parallel over the 8 drawer rows, and exactly one of them is non-null
        // per row: a fragment class means the row swaps the container, while a screen class means
        // it starts that activity. For example, row 3 has no fragment and expects
        // MultiCardChooserActivity to start.
        Class<?>[] fragments = {SelectTicketFragment.class, TicketsFragment.class, MultiCardFragment2.class, null, null,
                SettingsFragment.class, null, null};
        Class<?>[] screens = {null, null, null, MultiCardChooserActivity.class, MulticardTakeActivity.class, null,
                AboutActivity.class, TermsActivity.class};
        assertEquals(8, drawer.getCount());
        for (int i = 0; i < 8; i++) {
            drawer.performItemClick(drawer.getChildAt(i), i, 0);
            // Lets the fragment transaction or the activity start finish before it is checked.
            AppDriver.run(300);
            if (fragments[i] != null) {
                assertEquals(fragments[i], shown(main).getClass());
            } else {
                Intent started = shadowOf(main).getNextStartedActivity();
                assertEquals(screens[i].getName(), started.getComponent().getClassName());
            }
        }
    }

    @Test
    public void buyTicketsIntentOpensTheOrderOverviewForItsTwoStations() throws Exception {
        Intent intent = new Intent("com.transport.network.BUY_TICKETS");
        // The action alone does not pick the screen here; setClass sends the intent to
        // UpdateActivity, which passes it on.
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), UpdateActivity.class);
        intent.putExtra("departureDidokNumber", "8590049");
        intent.putExtra("destinationDidokNumber", "8590112");
        OrderOverviewActivity overview = AppDriver.follow(AppDriver.start(intent), OrderOverviewActivity.class);
        FullAndHalfPriceTickets order = (FullAndHalfPriceTickets) overview.getIntent().getSerializableExtra("ticket_order");
        // The departure number becomes the start station of the order's full-price ticket, and the
        // destination number becomes the end station in "shouldRequestRoutes".
        assertEquals("8590049", ((StartStationTicket) order.getFullPriceTicket()).startStation.stationId);
        assertEquals("8590112", ((Station2) overview.getIntent().getSerializableExtra("shouldRequestRoutes")).stationId);
    }
}
