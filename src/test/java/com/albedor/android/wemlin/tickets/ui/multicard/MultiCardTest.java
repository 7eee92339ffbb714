/*
 * Exercises the multi-ride card screens against a fresh ticket server for each test: buying a
 * card, stamping a ride behind a password, giving a card away as a QR code, taking it on another
 * device from a camera frame, and drawing the chooser rows and the card badge. buyCard() places
 * and pays an order, and the tests turn its reference into a card code by replacing the first
 * letter with C. cardsOf() opens the main screen the way a finished purchase does and waits until
 * the card shows. The server counts requests per path, and the tests use these counts to prove
 * that each action reached it exactly once, or not at all.
 */
package com.albedor.android.wemlin.tickets.ui.multicard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.SoundPool;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.albedor.android.girders.core.DeviceIdentifier;
import com.albedor.android.wemlin.tickets.AppDriver;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.order.FullAndHalfPriceTickets;
import com.albedor.android.wemlin.tickets.service.order.ZoneTicket;
import com.albedor.android.wemlin.tickets.service.purchase.MultiCardTicket;
import com.albedor.android.wemlin.tickets.service.purchase.Purchase2;
import com.albedor.android.wemlin.tickets.service.storage.PaymentMethodStorage;
import com.albedor.android.wemlin.tickets.service.ticket.NumberOfZonesTicket;
import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.ticket.TicketClass2;
import com.albedor.android.wemlin.tickets.ui.home.MainActivity;
import com.albedor.android.wemlin.tickets.ui.settings.multicard.MultiCardChooserActivity;
import com.albedor.android.wemlin.tickets.ui.settings.multicard.MultiCardGiveActivity;
import com.albedor.android.wemlin.tickets.ui.settings.multicard.MultiCardTicketAdapter;
import com.albedor.android.wemlin.tickets.ui.settings.multicard.MulticardTakeActivity;
import com.albedor.android.wemlin.tickets.ui.ticketdescription.QrCodeTest;
import com.albedor.android.wemlin.tickets.ui.sound.SoundPlayer;
import com.albedor.android.wemlin.tickets.ui.ticketdescription.TicketViewService;
import com.google.zxing.common.BitMatrix;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import ticketserver.TicketServer;

@RunWith(RobolectricTestRunner.class)
public class MultiCardTest {

    // a server of its own for each test: the device keeps its id, and with it its purchases
    private static TicketServer server;

    @Before
    public void startServer() throws Exception {
        // startForApp runs before each test and stop after it, so every test begins with a server
        // that holds none of the previous test's orders.
        server = TicketServer.startForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Buys a two-zone multi-ride card from the main station; returns the order. */
    public static String buyCard() throws Exception {
        TicketsApplication app = TicketsApplication.getInstance();
        ZoneTicket card = new ZoneTicket(TicketClass2.SECOND, PriceType.FULL, false, app.getStationList().mainStation,
                new NumberOfZonesTicket(2));
        card.returnJourney = true;
        FullAndHalfPriceTickets order = new FullAndHalfPriceTickets(card);
        order.setRegularTickets(1);
        // orderTickets places the order on the server, and its orderId is the reference paid with
        // the fixed amount 19.4. Callers keep this reference and, with its first letter changed to
        // C, use it as the card code.
        String ref = app.getTicketService().orderTickets(order, true, null).orderId;
        AppDriver.pay(ref, 19.4f);
        return ref;
    }

    /** The main screen opened as the purchase of a card opens it, once the card shows. */
    private static MainActivity cardsOf(String order) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // The startMfkActivity extra names the order whose card is shown. showMessages false keeps
        // server message dialogs from covering the screen.
        intent.putExtra("startMfkActivity", order);
        intent.putExtra("showMessages", false);
        MainActivity main = (MainActivity) AppDriver.start(intent);
        final ViewPager pager = (ViewPager) main.findViewById(R.id.multiCardActivity_cardsholder);
        // Returns only once the pager holds exactly one card, so callers see the card just bought
        // and nothing else.
        AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter() != null && pager.getAdapter().getCount() == 1;
            }
        });
        return main;
    }

    /**
     * Gathers every text under the view into a new list through AppDriver.collectTexts.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        AppDriver.collectTexts(view, texts);
        return texts;
    }

    /** The time shown on the card for a stamped ride, if one shows. */
    private static String stampedRide(Activity main) {
        for (String text : texts(main.findViewById(R.id.multiCardActivity_cardsholder))) {
            // A stamped ride shows as three dot-separated two-digit fields, a space, then
            // two-digit hours and minutes. The first text of that shape is returned, or null when
            // none shows.
            if (text.matches("\\d\\d\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d")) {
                return text;
            }
        }
        return null;
    }

    @Test
    public void rideStampedAfterThePasswordIsShownOnTheCard() throws Exception {
        AppDriver.locate(47.0001, 7.4431);
        // Stores the hash of secret as the payment password, which the password dialog below
        // checks entries against.
        TicketsApplication.getInstance().getPaymentMethodStorage().encryptedStorage.setValue("password",
                PaymentMethodStorage.hashPassword("secret"));
        final MainActivity main = cardsOf(buyCard());
        // The ride button is clicked only after it turns enabled.
        AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.activateRide).isEnabled();
            }
        });
        main.findViewById(R.id.activateRide).performClick();
        AlertDialog password = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText field = (EditText) password.findViewById(R.id.passwordDialogPasswordEditText);
        // A wrong password sets an error on the field and sends nothing, so the server's
        // /activateTicket count is still 0.
        field.setText("wrong");
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(field.getError());
        assertEquals(0, server.requestCount("/activateTicket"));
        field.setText("secret");
        // With the right password the app sends one activation, and the card then shows a stamped
        // ride time.
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stampedRide(main) != null;
            }
        });
        assertEquals(1, server.requestCount("/activateTicket"));
        assertNotNull(stampedRide(main));
        // the ride's row names the station where it was stamped
        assertTrue(texts(main.findViewById(R.id.multiCardActivity_cardsholder)).contains("Dorfplatz"));
        assertTrue(texts(main.findViewById(R.id.multiCardActivity_cardsholder)).contains("5"));
        assertFalse(texts(main.findViewById(R.id.multiCardActivity_cardsholder)).contains("6"));

        // the stamp played its sound once
        SoundPlayer player = TicketsApplication.getInstance().getSoundPlayer();
        // The sound pool and its id map are private fields of SoundPlayer and are read by
        // reflection. The Robolectric shadow of the pool keeps the list of sounds played.
        List<ShadowSoundPool.Playback> plays = ReflectionHelpers.getField(
                shadowOf((SoundPool) ReflectionHelpers.getField(player, "soundPool")), "playedSounds");
        Map<String, Integer> soundIds = ReflectionHelpers.getField(player, "soundIds");
        assertEquals(1, plays.size());
        // Exactly one play is recorded, and its id is the one registered under the stamp effect's
        // name.
        assertEquals(soundIds.get(SoundPlayer.SoundEffect.STAMP_SOUND.name()).intValue(), plays.get(0).soundId);
        // with sounds switched off in the settings, a play adds nothing
        ListView drawer = (ListView) main.drawerFragment.getView();
        // Drawer position 5 opens the settings screen that holds the playSounds switch. Clicking
        // the switch turns sounds off, so a direct play afterwards leaves the count at 1.
        drawer.performItemClick(drawer.getChildAt(5), 5, 0);
        AppDriver.run(300);
        ((CompoundButton) main.findViewById(R.id.playSounds)).performClick();
        player.play(SoundPlayer.SoundEffect.STAMP_SOUND);
        assertEquals(1, plays.size());
    }

    @Test
    public void cardGivenShowsTheServersTransferCodeAsAQrCodeUntilTheTransferIsCancelled() throws Exception {
        MainActivity main = cardsOf(buyCard());
        ListView drawer = (ListView) main.drawerFragment.getView();
        // Drawer position 3 opens MultiCardChooserActivity as the next activity.
        drawer.performItemClick(drawer.getChildAt(3), 3, 0);
        Activity chooser = AppDriver.next(main);
        assertTrue(chooser instanceof MultiCardChooserActivity);
        final ListView cards = (ListView) chooser.findViewById(R.id.listView);
        // The test waits until the chooser list holds two adapter entries, then clicks position 1.
        // The positive button of the dialog that follows opens MultiCardGiveActivity.
        AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cards.getAdapter() != null && cards.getAdapter().getCount() == 2;
            }
        });
        shadowOf(cards).performItemClick(1);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.run(200);
        final Activity give = AppDriver.next(chooser);
        assertTrue(give instanceof MultiCardGiveActivity);
        final TextView code = (TextView) give.findViewById(R.id.mfkGiveCodeText);
        // Once the transfer code text is filled, the QR bitmap in the container is decoded with
        // QrCodeTest.read. It must match the text, so the picture and the text carry the same
        // code, and one give request reached the server.
        AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return code.getText().length() > 0;
            }
        });
        Bitmap qr = ((BitmapDrawable) ((ImageView) give.findViewById(R.id.mfkGiveSurfaceViewContainer)).getDrawable())
                .getBitmap();
        assertEquals(code.getText().toString(), QrCodeTest.read(qr));
        assertEquals(1, server.requestCount("/giveTicket"));

        // Cancelling sends one cancel request and clears the code text. The wait detects this by
        // the text length returning to 0.
        give.findViewById(R.id.mfkGiveCancel).performClick();
        AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return code.getText().length() == 0;
            }
        });
        assertEquals(1, server.requestCount("/cancelTicketTransfer"));
        assertEquals("", code.getText().toString());
    }

    /** A camera frame, in the preview's size and YUV format, that shows the code as a QR code. */
    private static byte[] frame(Camera camera, String code) {
        // Only the luminance plane, the first width times height bytes, is written: 0 for a dark
        // module and 255 for a light pixel. The chroma bytes after it, width times height over 2,
        // stay 0. The QR code is drawn as a height-by-height square in the top-left corner, and
        // pixels beyond the matrix are light. For a 640 by 480 preview the array has 640*480*3/2 =
        // 460800 bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix matrix = TicketViewService.createQrBitMatrix(code, size.height, size.height, true);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                boolean dark = x < matrix.getWidth() && y < matrix.getHeight() && matrix.get(x, y);
                frame[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return frame;
    }

    @Test
    public void cardGivenIsTakenOnAnotherDeviceFromACameraFrameOnlyWithTheRightCheckDigit() throws Exception {
        TicketsApplication app = TicketsApplication.getInstance();
        String order = buyCard();
        // The card code is the order reference with its first character replaced by C.
        String card = "C" + order.substring(1);
        // The card is given through the service directly rather than the screens, which yields the
        // transfer code the other device must read.
        String transferCode = ((MultiCardTicket) app.getTicketService().giveTicket(card, false).purchases.get(0)
                .getFirstTicket()).transferCode;

        // the other device
        ReflectionHelpers.setStaticField(DeviceIdentifier.class, "cachedId", "another device");
        app.clearCaches();
        final MulticardTakeActivity take = (MulticardTakeActivity) AppDriver.start(
                new Intent(RuntimeEnvironment.getApplication(), MulticardTakeActivity.class));
        Camera camera = ReflectionHelpers.getField(take, "camera");
        android.view.SurfaceView preview = AppDriver.find(take.findViewById(R.id.mfkTakeSurfaceViewContainer),
                android.view.SurfaceView.class);
        ((android.view.SurfaceHolder.Callback) preview).surfaceChanged(preview.getHolder(), 0, 480, 640);
        EditText typed = (EditText) take.findViewById(R.id.mfkTakeCodeEditText);

        // The last character of the transfer code is its check digit. The wrong digit is that
        // digit plus one modulo 10, so a code ending in 9 is fed ending in 0. The frame with the
        // wrong digit must leave the field empty; the frame with the right code must fill it.
        String payload = transferCode.substring(0, transferCode.length() - 1);
        char wrongDigit = (char) ('0' + (transferCode.charAt(transferCode.length() - 1) - '0' + 1) % 10);
        shadowOf(camera).invokePreviewCallback(frame(camera, payload + wrongDigit));
        assertEquals("", typed.getText().toString());
        shadowOf(camera).invokePreviewCallback(frame(camera, transferCode));
        assertEquals(transferCode, typed.getText().toString());

        // The transfer sends one take request. After the success dialog's positive button, the
        // screen starts the card list with startMfkActivityNoOrder, and the second device's
        // tickets now list the card code.
        take.findViewById(R.id.mfkTransferButton).performClick();
        AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView()).contains(
                        take.getString(R.string.mfk_transfer_success_info));
            }
        });
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.run(200);
        Intent cards = shadowOf(take).getNextStartedActivity();
        assertTrue(cards.getBooleanExtra("startMfkActivityNoOrder", false));
        assertEquals(1, server.requestCount("/takeTicket"));
        assertEquals(card, ((MultiCardTicket) app.getTicketService()
                .listTickets(null).purchases.get(0).getFirstTicket()).ticketCode);
    }

    /**
     * Casts every purchase's first ticket to MultiCardTicket and returns the one with the given
     * code, or null when none matches.
     */
    private static MultiCardTicket card(List<Purchase2> purchases, String code) {
        for (Purchase2 purchase : purchases) {
            if (code.equals(((MultiCardTicket) purchase.getFirstTicket()).ticketCode)) {
                return (MultiCardTicket) purchase.getFirstTicket();
            }
        }
        return null;
    }

    @Test
    public void cardBadgeRowAndLinesShowEachStateOnItsOwn() throws Exception {
        TicketsApplication app = TicketsApplication.getInstance();
        String given = "C" + buyCard().substring(1);
        String used = "C" + buyCard().substring(1);
        // Two cards are prepared: one given away, so it is in transfer, and one activated at a
        // station, so it is in use.
        MultiCardTicket inTransfer = card(app.getTicketService().giveTicket(given, false).purchases, given);
        MultiCardTicket inUse = card(app.getTicketService().activateTicket(used, "8590056").purchases, used);
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        // A row built from scratch for the card in transfer shows the in-transfer text. Building
        // into the same row for the card in use must show the in-use text and hide the in-transfer
        // one, so a recycled row keeps nothing of its previous card.
        View row = MultiCardTicketAdapter.createView(null, inflater, inTransfer, true);
        assertEquals(View.VISIBLE, row.findViewById(R.id.mfkChooserInTransferText).getVisibility());
        // the row recycled for a card in use
        MultiCardTicketAdapter.createView(row, inflater, inUse, false);
        assertEquals(View.VISIBLE, row.findViewById(R.id.mfkChooserInUseText).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.mfkChooserInTransferText).getVisibility());

        // a card never ridden, handed over and expired
        MultiCardIndicatorView badge = new MultiCardIndicatorView(RuntimeEnvironment.getApplication());
        // With new, in-transfer and expired all set, the badge shows the in-transfer label, so
        // that state wins over the other two.
        badge.setNew(true);
        badge.setInTransfer(true);
        badge.setExpired(true);
        assertEquals(badge.getContext().getString(R.string.mfk_in_transfer), badge.getText().toString());

        // a card whose validity texts came empty
        inUse.validityText.clear();
        // createMultiCardLines must still return lines when validityText is empty.
        assertNotNull(app.getTicketDescriptions().createMultiCardLines(inUse));
    }

    @Test
    public void takenCardThatTheServerDoesNotListStillEndsInTheSuccessMessage() throws Exception {
        // The server answers takeTicket with success but no purchases, and the screen must still
        // show the success message. The result of runUntil is asserted, so the wait must end with
        // its condition true.
        server.publish("takeTicket", "{\"status\":\"SUCCESS\",\"purchases\":[]}");
        final MulticardTakeActivity take = (MulticardTakeActivity) AppDriver.start(
                new Intent(RuntimeEnvironment.getApplication(), MulticardTakeActivity.class));
        ((EditText) take.findViewById(R.id.mfkTakeCodeEditText)).setText("12345678");
        take.findViewById(R.id.mfkTransferButton).performClick();
        assertTrue(AppDriver.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView()).contains(
                        take.getString(R.string.mfk_transfer_success_info));
            }
        }));
    }
}
