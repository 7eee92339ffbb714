/*
 * Tests the app's stores: purchases in the encrypted store, payment aliases with their default,
 * the payment password, tile configurations, and the handling of an unreadable store file.
 * purchasesReadAfterARestart() opens a new EncryptedStorage under its default name with a new
 * KryoSerializer, so each read-back goes through the file and not through in-memory objects. The
 * alias and password tests go through the application's PaymentMethodStorage, which keeps the
 * default alias in the same map as the aliases.
 */
package com.albedor.android.wemlin.tickets.service.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.albedor.android.girders.core.io.storage.FileUtils;
import com.albedor.android.girders.core.io.storage.secure.StorageException;
import com.albedor.android.wemlin.tickets.AppDriver;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.WithTicketServer;
import com.albedor.android.wemlin.tickets.service.order.FullAndHalfPriceTickets;
import com.albedor.android.wemlin.tickets.service.order.ZoneTicket;
import com.albedor.android.wemlin.tickets.service.payment.alias.AliasPaymentMethod;
import com.albedor.android.wemlin.tickets.service.payment.alias.CreditCardAlias;
import com.albedor.android.wemlin.tickets.service.purchase.Purchase2;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedShortTripTicket2;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedTicket;
import com.albedor.android.wemlin.tickets.service.rest.response.TicketOrderResponse;
import com.albedor.android.wemlin.tickets.service.serializer.KryoSerializer;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;
import com.albedor.android.wemlin.tickets.service.ticket.NumberOfZonesTicket;
import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.ticket.TicketClass2;
import com.albedor.android.wemlin.tickets.service.ticket.ValidationCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StoresTest extends WithTicketServer {

    private static PaymentMethodStorage aliases() {
        return TicketsApplication.getInstance().getPaymentMethodStorage();
    }

    /** The purchases as a new process reads them: the same encrypted store, opened with a new serializer. */
    public static List<Purchase2> purchasesReadAfterARestart() throws Exception {
        TicketsApplication app = TicketsApplication.getInstance();
        // This constructor takes no store name, so it opens the default store that the app's
        // PurchaseStorage writes to.
        return new PurchaseStorage(new EncryptedStorage(app.getAppId(), new KryoSerializer(app.getLogger()),
                app.getLogger()), app.getLogger()).loadPurchases();
    }

    @Test
    public void purchasesListedByTheServerAreStoredEncryptedAndReadBackAfterARestart() throws Exception {
        TicketsApplication app = TicketsApplication.getInstance();
        ZoneTicket ticket = new ZoneTicket(TicketClass2.SECOND, PriceType.FULL, false,
                app.getStationList().mainStation, new NumberOfZonesTicket(3));
        FullAndHalfPriceTickets order = new FullAndHalfPriceTickets(ticket);
        order.setRegularTickets(1);
        // A full order, paid and then listed with no order id, gives the purchases the server
        // holds for this device.
        TicketOrderResponse placed = app.getTicketService().orderTickets(order, true, null);
        AppDriver.pay(placed.orderId, placed.totalPrice);
        List<Purchase2> purchases = app.getTicketService().listTickets(null).purchases;
        app.getPurchaseStorage().storePurchases(purchases);

        List<Purchase2> stored = purchasesReadAfterARestart();
        // The stored list must equal the listed one element by element, which relies on Purchase2
        // equality.
        assertEquals(purchases, stored);
        assertEquals(placed.orderId, stored.get(0).orderId);
    }

    /**
     * Also checks equality: two Purchase2 objects with order id "O1" that differ only in their two
     * long values must count as one element in a HashSet.
     */
    @Test
    public void validatedShortTripKeepsItsUsedStationAndPurchasesOfOneOrderAreOne() throws Exception {
        TicketsApplication app = TicketsApplication.getInstance();
        PurchasedShortTripTicket2 ticket = new PurchasedShortTripTicket2(TicketClass2.SECOND, PriceType.FULL, false,
                new Date(0), new Date(3600000), new ValidationCode("qr", "Q1"), 2.5f, "Short trip",
                new Station2("8590049", "Bahnhof", "Birkwil", 46.996, 7.44, "11"));
        // The used station replaces the one the ticket was built with. It has a null id and a null
        // zone, so storage must handle those nulls.
        ticket.station = new Station2(null, "Dorfplatz", "Birkwil", 0, 0, null);
        ticket.validated = true;
        List<PurchasedTicket> tickets = new ArrayList<PurchasedTicket>(Arrays.asList(ticket));
        app.getPurchaseStorage().storePurchases(new ArrayList<Purchase2>(Arrays.asList(new Purchase2("O1", tickets, 1000L,
                2000L))));

        PurchasedShortTripTicket2 read = (PurchasedShortTripTicket2) purchasesReadAfterARestart().get(0)
                .getFirstTicket();
        assertEquals("Dorfplatz", read.station.stationName);
        assertTrue(read.validated);

        // the same order stored at another time is the same purchase
        assertEquals(1, new HashSet<Purchase2>(Arrays.asList(new Purchase2("O1", tickets, 1000L, 2000L),
                new Purchase2("O1", tickets, 5000L, 6000L))).size());
    }

    @Test
    public void unreadableStoreUnderItsOwnNameIsTheOneDeleted() throws Exception {
        TicketsApplication app = TicketsApplication.getInstance();
        aliases().saveAlias(new CreditCardAlias("VIS", "A1", "4242xxxxxxxx4242", 2030, 12, "Holder"));
        EncryptedStorage own = new EncryptedStorage(app.getAppId(), "own", new KryoSerializer(app.getLogger()),
                app.getLogger());
        // Garbage bytes are written straight into the file behind the "own" store, so decrypting
        // or deserializing it fails.
        com.google.common.io.Files.write("garbage".getBytes(StandardCharsets.UTF_8), FileUtils.getFile("own"));
        try {
            // Reading an unreadable store throws StorageException and deletes that store's file,
            // while the alias store is left untouched.
            own.getValue("k");
            fail();
        } catch (StorageException expected) {
        }
        assertFalse(FileUtils.exists("own"));
        assertTrue(aliases().getAliases().containsKey("A1"));
    }

    @Test
    public void moreThanTenTilesComeBackInTheirPlaces() throws Exception {
        TileConfigurationStore store = TicketsApplication.getInstance().getTileConfigurationStore();
        // Twelve positions check ordering past nine, where a text ordering of positions (1, 10,
        // 11, 12, 2, …) would differ from the numeric one.
        for (int i = 1; i <= 12; i++) {
            store.setTileConfiguration("favorites", i, new TileConfiguration("ZoneTicket", "Tile " + i, false,
                    TileConfiguration.TileType.WITH_TICKET));
        }
        List<TileConfiguration> tiles = store.getTileConfigurations("favorites");
        for (int i = 1; i <= 12; i++) {
            // Position i must be read back at index i - 1, because positions start at 1.
            assertEquals("Tile " + i, tiles.get(i - 1).label);
        }
    }

    @Test
    public void aliasesAreSavedListedMadeDefaultAndRemoved() throws Exception {
        aliases().saveAlias(new CreditCardAlias("VIS", "A1", "4242xxxxxxxx4242", 2030, 12, "Holder"));
        aliases().saveAlias(new CreditCardAlias("ECA", "A2", "5555xxxxxxxx4444", 2031, 1, "Holder"));
        aliases().saveAlias(new CreditCardAlias("VIS", "A3", "4000xxxxxxxx0002", 2032, 2, "Holder"));
        // getAliases returns the aliases by id, with the default also present under the key
        // "defaultAliasData".
        Map<String, AliasPaymentMethod> listed = aliases().getAliases();
        assertEquals("5555xxxxxxxx4444", ((CreditCardAlias) listed.get("A2")).maskedCardNumber);
        // the first card saved is the default until another is chosen
        assertEquals("A1", listed.get("defaultAliasData").alias);
        aliases().setDefaultAlias("A2");
        assertEquals("A2", aliases().getAliases().get("defaultAliasData").alias);
        // removing another card keeps the chosen default
        aliases().removeAliases("A3");
        assertEquals("A2", aliases().getAliases().get("defaultAliasData").alias);

        // Removing the chosen default makes the remaining card, A1, the default again.
        aliases().removeAliases("A2");
        listed = aliases().getAliases();
        assertFalse(listed.containsKey("A2"));
        assertEquals("A1", listed.get("defaultAliasData").alias);
        // clearAliases removes every alias, so hasAliases becomes false.
        aliases().clearAliases();
        assertFalse(aliases().hasAliases());
    }

    @Test
    public void passwordIsStoredAsItsHashCheckedAndCleared() throws Exception {
        // The hash is written directly under the "password" key; checkPassword hashes its argument
        // and compares the result, so the swapped digits in "1243" fail.
        aliases().encryptedStorage.setValue("password", PaymentMethodStorage.hashPassword("1234"));
        assertTrue(aliases().checkPassword("1234"));
        assertFalse(aliases().checkPassword("1243"));
        aliases().clearPassword();
        assertFalse(aliases().hasPassword());
    }
}
