/*
 * Lists past purchases: a Callable submitted to TaskExecutor loads stored purchases and filters
 * them, and its ResultCallback fills the ListView while the progress bar hides. A click on a row
 * opens OldTicketsActivity with that purchase as the "listOfTickets" extra. An empty result and a
 * failed load both end with the same empty view and its no-tickets text.
 */
package com.albedor.android.wemlin.tickets.ui.tickets.all;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.albedor.android.girders.core.async.task.TaskExecutor;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.purchase.MultiCardTicket;
import com.albedor.android.wemlin.tickets.service.purchase.Purchase2;
import com.albedor.android.wemlin.tickets.service.validity.TicketValidityFilter;
import com.albedor.android.wemlin.tickets.ui.base.BaseActivity;
import com.albedor.android.wemlin.tickets.ui.base.callback.ResultCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Activity that shows a list of valid Purchases.
 * 
 * Clicking on a single Purchase will lead to the ticket activity which shows
 * the tickets that belong to the purchase.
 * 
 *
 */
public class PurchaseListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_list);

        // These views are final because the anonymous Callable and callback classes below use
        // them.
        final ListView listView = (ListView) findViewById(R.id.listView);
        final View progressBar = findViewById(R.id.fullSizeProgress);

        // retrieve tickets in a future task and fill them into the list
        progressBar.setVisibility(View.VISIBLE);

        // The loading and filtering are done in call; all view changes are made in the callback,
        // which receives the returned list.
        TaskExecutor.getInstance().submit(new Callable<Object>() {
            @Override
            public Object call() throws Exception {

                List<Purchase2> list = TicketsApplication.getInstance().getPurchaseStorage().loadPurchases();

                // Skip unused multi card purchases and keep the valid ones
                List<Purchase2> filtered = new ArrayList<Purchase2>();
                // Only the first ticket decides. A multi-card purchase with no used rides is
                // dropped before any validity check. Every other purchase is kept only if it has
                // an expired ticket now.
                for (Purchase2 purchase : list) {
                    // Example: a purchase whose first ticket is a MultiCardTicket with an empty
                    // used-rides list is skipped even if it has expired tickets.
                    if (purchase.getFirstTicket() instanceof MultiCardTicket &&
                            ((MultiCardTicket) purchase.getFirstTicket()).getUsedRides().isEmpty()) {
                        continue;
                    }
                    // A fresh Date is taken for each purchase, so the cut-off time moves slightly
                    // during the loop.
                    if (TicketValidityFilter.hasExpiredTicket(new Date(), purchase)) {
                        filtered.add(purchase);
                    }
                }

                // Returned as Object; onResult casts it back to List<Purchase2>.
                return filtered;
            }
        }).addCallback(new ResultCallback<Object>(this) {
            @Override
            public void onResult(Object reference) {
                // Unchecked cast that holds because call always returns the filtered ArrayList.
                List<Purchase2> result = (List<Purchase2>) reference;

                progressBar.setVisibility(View.GONE);

                // Hides the empty view before deciding, so only the branch below chooses whether
                // it shows.
                findViewById(R.id.list_empty).setVisibility(View.GONE);

                if (result != null && result.size() > 0) {
                    // show footer
                    View footer = getLayoutInflater().
                            inflate(R.layout.partial_expired_tickets_footer, null);
                    listView.setFooterDividersEnabled(false);
                    // The footer is added before setAdapter, which older platform versions
                    // require, and passing false makes it unselectable.
                    listView.addFooterView(footer, null, false);
                    listView.setAdapter(new PurchaseListAdapter(PurchaseListActivity.this,
                            R.layout.list_item, result));
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // The footer comes after all rows, so positions 0 to n-1 map directly
                            // to purchases in the adapter that ListView returns.
                            Purchase2 selectedListOfTickets = (Purchase2) listView.getAdapter().

                                    getItem(position);

                            // start tickets activity

                            Intent i = new Intent(PurchaseListActivity.this,
                                    OldTicketsActivity.class);
                            // TicketsActivity reads this key, so OldTicketsActivity takes the
                            // purchase branch rather than the order branch.
                            i.putExtra("listOfTickets", selectedListOfTickets);
                            startActivity(i);
                        }

                    });
                } else {
                    // show empty view
                    progressBar.setVisibility(View.GONE);
                    View emptyView = findViewById(R.id.list_empty);
                    emptyView.setVisibility(View.VISIBLE);
                    TextView emptyText = (TextView) emptyView.findViewById(R.id.list_empty_text);
                    emptyText.setText(R.string.no_tickets_available);
                    // stick emptyView to top
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) emptyView.getLayoutParams();
                    // Casting to LinearLayout.LayoutParams requires the empty view's parent to be
                    // a LinearLayout; MATCH_PARENT makes it fill that parent.
                    lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
                    listView.setEmptyView(emptyView);
                }
            }

            // A load failure is shown exactly like an empty result; the Throwable is not
            // displayed.
            @Override
            public void onError(Throwable t) {
                // show empty view
                progressBar.setVisibility(View.GONE);
                View emptyView = findViewById(R.id.list_empty);
                emptyView.setVisibility(View.VISIBLE);
                TextView emptyText = (TextView) emptyView.findViewById(R.id.list_empty_text);
                emptyText.setText(R.string.no_tickets_available);
                // stick emptyView to top
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) emptyView.getLayoutParams();
                lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
                listView.setEmptyView(emptyView);
            }
        });
    }
}
