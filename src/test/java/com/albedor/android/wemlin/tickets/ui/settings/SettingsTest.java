/*
 * Drives the settings reached from the main screen's drawer against the test server: passenger
 * defaults, stored payment cards, card registration, the payment password, the about and terms
 * screens, and the home tiles. drawerEntry() opens MainActivity with onboarding marked seen and
 * messages off, clicks one drawer position and lets the app run. Position 5 is the settings screen
 * whose buttons lead on, 6 and 7 open about and terms, and 0 the buy hub. Helpers collect a
 * screen's texts and wait until the payment list reaches a given row count, so assertions run only
 * after the list has filled.
 */
package com.albedor.android.wemlin.tickets.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.AppDriver;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.WithTicketServer;
import com.albedor.android.wemlin.tickets.service.order.FullAndHalfPriceTickets;
import com.albedor.android.wemlin.tickets.service.order.ZoneTicket;
import com.albedor.android.wemlin.tickets.service.payment.alias.CreditCardAlias;
import com.albedor.android.wemlin.tickets.service.storage.PaymentMethodStorage;
import com.albedor.android.wemlin.tickets.service.ticket.NumberOfZonesTicket;
import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.ticket.TicketClass2;
import com.albedor.android.wemlin.tickets.ui.buy.ChangeOrderActivity;
import com.albedor.android.wemlin.tickets.ui.buy.OrderOverviewActivity;
import com.albedor.android.wemlin.tickets.ui.home.MainActivity;
import com.albedor.android.wemlin.tickets.ui.settings.payment.PaymentSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends WithTicketServer {

    /** The main screen showing the drawer entry. */
    private static MainActivity drawerEntry(int position) throws Exception {
        // Marking onboarding as seen and turning showMessages off keep the slides and message
        // dialogs from starting, so the drawer click acts on the main screen itself.
        TicketsApplication.getInstance().preferences.putBoolean("hasSeenOnBoarding", true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("showMessages", false);
        MainActivity main = (MainActivity) AppDriver.start(intent);
        ListView drawer = (ListView) main.drawerFragment.getView();
        drawer.performItemClick(drawer.getChildAt(position), position, 0);
        AppDriver.run(300);
        return main;
    }

    private static List<String> texts(Activity screen) {
        List<String> texts = new ArrayList<String>();
        AppDriver.collectTexts(screen.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Clicks a button of the latest AlertDialog, then lets the app run so it can act on the click.
     */
    private static void clickDialogButton(int which) throws Exception {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
        AppDriver.run(300);
    }

    @Test
    public void passengerPreferencesSavedAreUsedByTheNextOrderOverview() throws Exception {
        MainActivity main = drawerEntry(5);
        main.findViewById(R.id.settingsPassengerSettingsButton).performClick();
        Activity passengers = AppDriver.next(main);
        assertTrue(passengers instanceof ChangeOrderActivity);
        // Adds one reduced-price passenger and chooses first class. Pressing back keeps these
        // choices, as the overview below shows.
        passengers.findViewById(R.id.changeTicketIncrementReduced).performClick();
        passengers.findViewById(R.id.changeTicketFirstClass).performClick();
        passengers.onBackPressed();

        // The order is built as second class with no passenger counts set. The overview must still
        // show one regular passenger, one half-price passenger and first class, all taken from the
        // saved preferences.
        FullAndHalfPriceTickets order = new FullAndHalfPriceTickets(new ZoneTicket(TicketClass2.SECOND, PriceType.FULL,
                false, TicketsApplication.getInstance().getStationList().mainStation, new NumberOfZonesTicket(1)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderOverviewActivity.class);
        intent.putExtra("ticket_order", order);
        Activity overview = AppDriver.start(intent);
        assertEquals("1", ((TextView) overview.findViewById(R.id.orderOverviewNumberOfRegularPrice)).getText().toString());
        assertEquals("1", ((TextView) overview.findViewById(R.id.orderOverviewNumberOfHalfPrice)).getText().toString());
        assertEquals(overview.getString(R.string.first_class),
                ((TextView) overview.findViewById(R.id.orderOverviewTicketClass)).getText().toString());
    }

    private static PaymentSettingsActivity paymentSettings() throws Exception {
        MainActivity main = drawerEntry(5);
        main.findViewById(R.id.settingsPaymentSettingsButton).performClick();
        PaymentSettingsActivity settings = (PaymentSettingsActivity) AppDriver.next(main);
        AppDriver.run(500);
        return settings;
    }

    /**
     * Waits until the list holds exactly count rows and then asserts it, so a list that never
     * reaches count fails here showing both numbers.
     */
    private static ViewGroup rowsOf(Activity settings, final int count) throws Exception {
        final ViewGroup rows = (ViewGroup) settings.findViewById(R.id.paymentMethodList);
        AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getChildCount() == count;
            }
        });
        assertEquals(count, rows.getChildCount());
        return rows;
    }

    @Test
    public void storedCardsAreListedOneMadeDefaultAndOneDeleted() throws Exception {
        PaymentMethodStorage storage = TicketsApplication.getInstance().getPaymentMethodStorage();
        // Both aliases are saved straight into storage before the screen opens, so the list shows
        // them on its first load.
        storage.saveAlias(new CreditCardAlias("VIS", "1111", "411111xxxxxx1111", 2031, 1, "A"));
        storage.saveAlias(new CreditCardAlias("ECA", "2222", "522222xxxxxx2222", 2031, 2, "A"));
        PaymentSettingsActivity settings = paymentSettings();
        ViewGroup rows = rowsOf(settings, 2);
        assertTrue(texts(settings).toString(), texts(settings).toString().contains("522222xxxxxx2222"));

        ((CompoundButton) rows.getChildAt(1).findViewById(R.id.paymentMethodItemDefaultMethod)).setChecked(true);
        AppDriver.run(500);
        assertEquals("2222", storage.getAliases().get("defaultAliasData").alias);
        assertTrue(((CompoundButton) rows.getChildAt(1).findViewById(R.id.paymentMethodItemDefaultMethod)).isChecked());

        // The remove menu action shows a remove control on the rows. Removing the first row and
        // confirming leaves one row, and storage keeps 2222 but no longer 1111.
        shadowOf(settings).clickMenuItem(R.id.action_remove_method);
        View remove = rows.getChildAt(0).findViewById(R.id.paymentMethodRemove);
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        rowsOf(settings, 1);
        assertFalse(storage.getAliases().containsKey("1111"));
        assertTrue(storage.getAliases().containsKey("2222"));
    }

    @Test
    public void cardRegistrationAddsTheCardOnlyWhenThePaymentServicePaid() throws Exception {
        PaymentSettingsActivity settings = paymentSettings();
        assertTrue(settings.findViewById(R.id.list_empty).isShown());
        assertTrue(settings.findViewById(R.id.settingsRegisterPaymentMethod).isShown());
        // A registration with no card passed to payWith adds nothing. The finally block passes
        // null again, so a failure here does not leave a card set for the next test.
        settings.findViewById(R.id.settingsRegisterPaymentMethod).performClick();
        AppDriver.run(1000);
        assertFalse(TicketsApplication.getInstance().getPaymentMethodStorage().hasAliases());

        ch.b.a.a.d.payWith(AppDriver.CARD);
        try {
            settings.findViewById(R.id.settingsRegisterPaymentMethod).performClick();
            rowsOf(settings, 1);
        } finally {
            ch.b.a.a.d.payWith(null);
        }
        // After the paid registration the new masked card shows, the empty hint hides, and the
        // register button stays visible.
        assertTrue(texts(settings).toString(), texts(settings).toString().contains("424242xxxxxx4242"));
        assertFalse(settings.findViewById(R.id.list_empty).isShown());
        assertTrue(settings.findViewById(R.id.settingsRegisterPaymentMethod).isShown());
    }

    @Test
    public void passwordIsSetThenRemovedOnlyWithTheRightOne() throws Exception {
        PaymentMethodStorage storage = TicketsApplication.getInstance().getPaymentMethodStorage();
        PaymentSettingsActivity settings = paymentSettings();
        CompoundButton passwordSwitch = (CompoundButton) settings.findViewById(R.id.registerPasswordSwitch);
        // Turning the switch on and pressing done on the confirmation field with two matching
        // entries stores the password.
        passwordSwitch.setChecked(true);
        ((EditText) settings.findViewById(R.id.registerPassEditText)).setText("4711");
        EditText confirm = (EditText) settings.findViewById(R.id.registerPassConfirmEditTex);
        confirm.setText("4711");
        confirm.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(storage.hasPassword());
        assertTrue(storage.checkPassword("4711"));

        // Turning the switch off asks for the current password. A wrong one sets an error and
        // keeps the password; the right one removes it.
        passwordSwitch.setChecked(false);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText entered = (EditText) dialog.findViewById(R.id.passwordDialogPasswordEditText);
        entered.setText("1234");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(entered.getError());
        assertTrue(storage.hasPassword());
        entered.setText("4711");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(storage.hasPassword());
    }

    @Test
    public void aboutAndTermsOpenFromTheDrawerWithTheirTexts() throws Exception {
        // About and terms open from two separate main screens, at drawer positions 6 and 7. Their
        // texts are read only after both screens have run.
        MainActivity main = drawerEntry(6);
        Activity about = AppDriver.next(main);
        assertTrue(about instanceof AboutActivity);
        MainActivity again = drawerEntry(7);
        Activity terms = AppDriver.next(again);
        assertTrue(terms instanceof TermsActivity);
        AppDriver.run(300);
        assertTrue(texts(about).toString(), texts(about).toString().contains("Buy public-transport tickets"));
        assertTrue(texts(terms).toString(), texts(terms).toString().contains("Tickets cannot be refunded."));
    }

    @Test
    public void homeTileChangedInTileSettingsShowsOnTheBuyHub() throws Exception {
        MainActivity main = drawerEntry(5);
        main.findViewById(R.id.settingsTicketSettingsButton).performClick();
        Activity tiles = AppDriver.next(main);
        assertTrue(tiles instanceof TileSettingsActivity);
        ListView list = AppDriver.find(tiles.getWindow().getDecorView(), ListView.class);
        // populateItems makes the shadow ListView create its rows, so getChildAt returns them for
        // the click.
        shadowOf(list).populateItems();
        // Row 2 of the tile list starts a screen for result. The test starts that screen itself
        // from the recorded intent, picks its fourth ticket, and returns the result to the tile
        // screen, which then asks for a label.
        list.performItemClick(list.getChildAt(2), 2, 0);
        AppDriver.run(200);
        Activity choice = AppDriver.start(shadowOf(tiles).peekNextStartedActivityForResult().intent);
        ListView tickets = AppDriver.find(choice.getWindow().getDecorView(), ListView.class);
        shadowOf(tickets).populateItems();
        tickets.performItemClick(tickets.getChildAt(3), 3, 0);
        AppDriver.returnResult(tiles, choice);
        AlertDialog label = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) label.findViewById(R.id.editText)).setText("Day out");
        label.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.run(300);
        assertTrue(texts(tiles).contains("Day out"));

        // Drawer position 0 is the buy hub, which must show the new tile label.
        MainActivity hub = drawerEntry(0);
        assertTrue(texts(hub).toString(), texts(hub).contains("Day out"));
    }
}
