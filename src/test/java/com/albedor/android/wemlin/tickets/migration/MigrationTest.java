/*
 * Tests that move data from the old Java-serialized encrypted store and tile preferences into the
 * new stores. The first test writes a full old store and four tile preferences, runs every
 * procedure the app supplies through a MigrationService, and checks aliases, default alias,
 * password, purchases and home tiles. It then builds a second service to show that the migration
 * is recorded as done and does not run again. The second test checks that a throwing procedure is
 * reported only as FAILED, and that the alias-and-tickets procedure can also run on its own.
 */
package com.albedor.android.wemlin.tickets.migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.albedor.android.girders.core.io.storage.FileUtils;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.WithTicketServer;
import com.albedor.android.wemlin.tickets.migration.converters.purchase.PurchaseConverter;
import com.albedor.android.wemlin.tickets.migration.converters.purchase.PurchasedTicketConverter;
import com.albedor.android.wemlin.tickets.migration.converters.purchase.TicketClassConverter;
import com.albedor.android.wemlin.tickets.migration.converters.purchase.TicketPriceTypeConverter;
import com.albedor.android.wemlin.tickets.migration.converters.purchase.TicketZoneSetConverter;
import com.albedor.android.wemlin.tickets.migration.converters.station.StationConverter;
import com.albedor.android.wemlin.tickets.migration.v110_to_v200.procedure.AliasAndTicketsMigrationProcedure2;
import com.albedor.android.wemlin.tickets.service.model.TicketClass;
import com.albedor.android.wemlin.tickets.service.model.TicketPriceType;
import com.albedor.android.wemlin.tickets.service.model.NumberOfZonesDescriptor;
import com.albedor.android.wemlin.tickets.service.model.purchase.Purchase;
import com.albedor.android.wemlin.tickets.service.model.purchase.PurchasedTicket;
import com.albedor.android.wemlin.tickets.service.model.purchase.PurchasedZoneTicket;
import com.albedor.android.wemlin.tickets.service.payment.alias.CreditCardAlias;
import com.albedor.android.wemlin.tickets.service.payment.model.AliasPaymentMethodCreditCardData;
import com.albedor.android.wemlin.tickets.service.payment.model.AliasPaymentMethodData;
import com.albedor.android.wemlin.tickets.service.purchase.Purchase2;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedZoneTicket2;
import com.albedor.android.wemlin.tickets.service.serializer.JavaSerializer;
import com.albedor.android.wemlin.tickets.service.station.model.Station;
import com.albedor.android.wemlin.tickets.service.storage.EncryptedStorage;
import com.albedor.android.wemlin.tickets.service.storage.PaymentMethodStorage;
import com.albedor.android.wemlin.tickets.service.storage.TileConfiguration;
import com.albedor.android.wemlin.tickets.service.ticket.NumberOfZonesTicket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MigrationTest extends WithTicketServer {

    @Test
    public void storeAndTilesOfVersion11AreMigratedIntoTheNewStores() throws Exception {
        TicketsApplication app = TicketsApplication.getInstance();
        // The old store is one map of values under fixed keys; this test fills every key the
        // migration reads: aliasesData, defaultAliasData, purchases and password.
        Map<String, Object> old = new HashMap<String, Object>();
        // A LinkedHashMap keeps the aliases in insertion order when the old store is serialized.
        Map<String, AliasPaymentMethodData> aliases = new LinkedHashMap<String, AliasPaymentMethodData>();
        aliases.put("A1", new AliasPaymentMethodCreditCardData("VIS", "A1", "4242xxxxxxxx4242", 2030, 12, "Holder"));
        old.put("aliasesData", aliases);
        old.put("defaultAliasData", "A1");
        List<PurchasedTicket> tickets = new ArrayList<PurchasedTicket>();
        // The old zone ticket carries a NumberOfZonesDescriptor of 2, which must come out as a
        // NumberOfZonesTicket with zones 2 after conversion.
        tickets.add(new PurchasedZoneTicket(TicketClass.SECOND, TicketPriceType.HALF_PRICE, false, new Date(0),
                new Date(3600000), new String[] {"QR1"}, 1.8f, "zone ticket",
                new Station("8590049", "Bahnhof", "Birkwil", 46.996, 7.44, "11"), new NumberOfZonesDescriptor(2)));
        List<Purchase> purchases = new ArrayList<Purchase>();
        purchases.add(new Purchase("OLD1", tickets, 1000L, 2000L));
        old.put("purchases", purchases);
        // The password goes in already hashed, as PaymentMethodStorage keeps it, so
        // checkPassword("1234") can succeed on the migrated value.
        old.put("password", PaymentMethodStorage.hashPassword("1234"));
        // Saving through EncryptedStorage with the JavaSerializer writes the old-format file under
        // the name "VGHwtZQs", which is the file the last assertion of this block expects to be
        // gone.
        new EncryptedStorage(app.getAppId(), "VGHwtZQs", new JavaSerializer(app.getLogger()),
                app.getLogger()).saveAll(old);
        // The first tile stores the describe() text of the first zone ticket offered, so the
        // migrated tile's ticketTypeId can be compared with exactly that string.
        String zoneTicket = app.getTicketSections().getZoneTickets().tickets.get(0).describe();
        app.preferences.putString("tile1-ticket-type", zoneTicket);
        app.preferences.putString("tile1-label", "My zone");
        // Tiles 1 and 3 are set and tile 2 is left empty. The migrated list holds them at indexes
        // 0 and 1, so the empty slot is closed up. The "OrderTicketWithEndStation-" value turns
        // into a WITH_STATION tile.
        app.preferences.putString("tile3-ticket-type", "OrderTicketWithEndStation-8590077");
        app.preferences.putString("tile3-label", "Church");

        // as the update screen does
        MigrationService migration = app.getMigrationService();
        // Registration must happen before shouldPerformMigration and runRegisteredMigrations,
        // because both work on the registered procedures.
        for (MigrationProcedure procedure : app.getMigrationProcedures()) {
            migration.registerMigrationProcedure(procedure);
        }
        assertTrue(migration.shouldPerformMigration());
        migration.runRegisteredMigrations();

        // The old card data comes back as a CreditCardAlias, so the cast holds only if the alias
        // converter produced that type.
        CreditCardAlias alias = (CreditCardAlias) app.getPaymentMethodStorage().getAliases().get("A1");
        assertEquals("4242xxxxxxxx4242", alias.maskedCardNumber);
        // The migrated default is read from the same aliases map, under the key
        // "defaultAliasData", rather than through a separate getter.
        assertEquals("A1", app.getPaymentMethodStorage().getAliases().get("defaultAliasData").alias);
        assertTrue(app.getPaymentMethodStorage().checkPassword("1234"));
        Purchase2 purchase = app.getPurchaseStorage().loadPurchases().get(0);
        assertEquals("OLD1", purchase.orderId);
        assertEquals(2, ((NumberOfZonesTicket) ((PurchasedZoneTicket2) purchase.getFirstTicket()).zones).zones);
        // The old store file is deleted once migration succeeds.
        assertFalse(FileUtils.exists("VGHwtZQs"));

        // The "home" list is built from tile1 and tile3; index 0 is tile1 and index 1 is tile3.
        List<TileConfiguration> home = app.getTileConfigurations().getTileConfigurations("home");
        assertEquals("My zone", home.get(0).label);
        assertEquals(zoneTicket, home.get(0).ticketTypeId);
        assertEquals(TileConfiguration.TileType.WITH_STATION, home.get(1).tileType);
        assertEquals("Church", home.get(1).label);

        // a tile the user changes since stays after the next start, which builds a new service
        TileConfiguration changed = new TileConfiguration(home.get(0).ticketTypeId, "Mine", false,
                TileConfiguration.TileType.WITH_TICKET);
        // Positions passed to setTileConfiguration start at 1, so position 1 overwrites the tile
        // read back at index 0.
        app.getTileConfigurationStore().setTileConfiguration("home", 1, changed);
        // A fresh MigrationService stands for the next app start. It gets the same procedures, yet
        // must report that no migration is needed, and running it anyway must leave the user's
        // "Mine" label in place.
        MigrationService next = new MigrationService(app.getLogger());
        for (MigrationProcedure procedure : app.getMigrationProcedures()) {
            next.registerMigrationProcedure(procedure);
        }
        assertFalse(next.shouldPerformMigration());
        next.runRegisteredMigrations();
        assertEquals("Mine", app.getTileConfigurations().getTileConfigurations("home").get(0).label);
    }

    @Test
    public void failingProcedureIsReportedFailedAndProcedureGivenItsConverterMigratesAliases() throws Exception {
        TicketsApplication app = TicketsApplication.getInstance();
        // The listener records every status change in order, so the list shows whether anything
        // other than FAILED was reported.
        final List<MigrationService.MigrationStatus> reported = new ArrayList<MigrationService.MigrationStatus>();
        MigrationService migration = new MigrationService(app.getLogger());
        migration.addGlobalMigrationListener(new MigrationListener() {
            @Override
            public void stateChanged(MigrationService.MigrationStatus status, MigrationProcedure procedure) {
                reported.add(status);
            }
        });
        // This procedure fails at once with an IOException. The service must turn that into a
        // MigrationException and must report no status other than FAILED.
        migration.registerMigrationProcedure(new MigrationProcedure(null) {
            @Override
            public void run() throws Exception {
                throw new IOException("unreadable");
            }
        });
        try {
            migration.runRegisteredMigrations();
            fail();
        } catch (MigrationException expected) {
        }
        // Exactly one report is expected: FAILED, with no earlier status.
        assertEquals(Arrays.asList(MigrationService.MigrationStatus.FAILED), reported);

        // This old store holds only aliasesData, with no purchases, password or default, so the
        // procedure must cope with the missing keys.
        Map<String, Object> old = new HashMap<String, Object>();
        Map<String, AliasPaymentMethodData> aliases = new LinkedHashMap<String, AliasPaymentMethodData>();
        aliases.put("A1", new AliasPaymentMethodCreditCardData("VIS", "A1", "4242xxxxxxxx4242", 2030, 12, "Holder"));
        old.put("aliasesData", aliases);
        new EncryptedStorage(app.getAppId(), "VGHwtZQs", new JavaSerializer(app.getLogger()),
                app.getLogger()).saveAll(old);
        // The procedure runs directly, without a MigrationService. It is given the purchase
        // converter built from its ticket class, price type, zone set and station converters.
        new AliasAndTicketsMigrationProcedure2(new PurchaseConverter(new PurchasedTicketConverter(
                new TicketClassConverter(), new TicketPriceTypeConverter(), new TicketZoneSetConverter(),
                new StationConverter()))).run();
        assertTrue(app.getPaymentMethodStorage().getAliases().containsKey("A1"));
    }
}
