package com.albedor.android.wemlin.tickets.service.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.albedor.android.wemlin.tickets.AppDriver;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.WithTicketServer;
import com.albedor.android.wemlin.tickets.service.order.FullAndHalfPriceTickets;
import com.albedor.android.wemlin.tickets.service.order.ZoneTicket;
import com.albedor.android.wemlin.tickets.service.payment.alias.AliasPaymentMethod;
import com.albedor.android.wemlin.tickets.service.payment.alias.CreditCardAlias;
import com.albedor.android.wemlin.tickets.service.purchase.Purchase2;
import com.albedor.android.wemlin.tickets.service.rest.response.TicketOrderResponse;
import com.albedor.android.wemlin.tickets.service.ticket.NumberOfZonesTicket;
import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.ticket.TicketClass2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StoresTest extends WithTicketServer {

    private static PaymentMethodStorage aliases() {
        return TicketsApplication.getInstance2().getTicketRepository();
    }

    @Test
    public void purchasesListedByTheServerAreStoredEncryptedAndReadBackAfterARestart() throws Exception {
        TicketsApplication app = TicketsApplication.getInstance2();
        ZoneTicket ticket = new ZoneTicket(TicketClass2.SECOND, PriceType.FULL, false,
                app.getStationList().mainStation, new NumberOfZonesTicket(3));
        FullAndHalfPriceTickets order = new FullAndHalfPriceTickets(ticket);
        order.setRegularTickets(1);
        TicketOrderResponse placed = app.getTicketService().orderTickets(order, true, null);
        AppDriver.pay(placed.orderId, placed.totalPrice);
        List<Purchase2> purchases = app.getTicketService().listTickets(null).purchases;
        app.getTicketCache().storePurchases(purchases);

        // a new process opens the same encrypted store with a new serializer
        List<Purchase2> stored = new PurchaseStorage(new EncryptedStorage(app.getAppId(),
                new com.albedor.android.wemlin.tickets.service.serializer.KryoSerializer(app.getTicketCatalog()),
                app.getTicketCatalog()), app.getTicketCatalog()).loadPurchases();
        assertEquals(purchases, stored);
        assertEquals(placed.orderId, stored.get(0).orderId);
    }

    @Test
    public void aliasesAreSavedListedMadeDefaultAndRemoved() throws Exception {
        aliases().saveAlias(new CreditCardAlias("VIS", "A1", "4242xxxxxxxx4242", 2030, 12, "Holder"));
        aliases().saveAlias(new CreditCardAlias("ECA", "A2", "5555xxxxxxxx4444", 2031, 1, "Holder"));
        Map<String, AliasPaymentMethod> listed = aliases().getAliases();
        assertEquals("5555xxxxxxxx4444", ((CreditCardAlias) listed.get("A2")).maskedCardNumber);
        // the first card saved is the default until another is chosen
        assertEquals("A1", listed.get("defaultAliasData").alias);
        aliases().setDefaultAlias("A2");
        assertEquals("A2", aliases().getAliases().get("defaultAliasData").alias);

        aliases().removeAliases("A2");
        listed = aliases().getAliases();
        assertFalse(listed.containsKey("A2"));
        assertEquals("A1", listed.get("defaultAliasData").alias);
        aliases().clearAliases();
        assertFalse(aliases().hasAliases());
    }

    @Test
    public void passwordIsStoredAsItsHashCheckedAndCleared() throws Exception {
        aliases().encryptedStorage.setValue("password", PaymentMethodStorage.hashPassword("1234"));
        assertTrue(aliases().checkPassword("1234"));
        assertFalse(aliases().checkPassword("1243"));
        aliases().clearPassword();
        assertFalse(aliases().hasPassword());
    }
}
