/*
 * Hosts the ticket pager: it reads a Purchase2 from the "listOfTickets" extra and builds a
 * TicketsFragment for it, or for the "orderKey" extra when no purchase was passed, then puts that
 * fragment into the container.
 */
package com.albedor.android.wemlin.tickets.ui.tickets;

import android.os.Bundle;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.service.purchase.Purchase2;
import com.albedor.android.wemlin.tickets.ui.base.BaseActivity;

/**
 * Displays the tickets of the selected Purchase or of an order.
 *
 */

public class TicketsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tickets);
        // Without this extra, purchase is null and the order branch runs, where orderKey may
        // itself be null.
        Purchase2 purchase = (Purchase2) getIntent().getSerializableExtra("listOfTickets");
        String orderKey = getIntent().getStringExtra("orderKey");
        TicketsFragment frag;
        if (purchase != null) {
            frag = TicketsFragment.createForPurchase(purchase);

        } else {
            frag = TicketsFragment.createForOrder(orderKey);
        }

        // replace swaps out whatever fragment already sits in the container, so only this new one
        // is shown.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, frag)
                .commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // keep focus on the container
        findViewById(R.id.container).requestFocus();
    }
}
