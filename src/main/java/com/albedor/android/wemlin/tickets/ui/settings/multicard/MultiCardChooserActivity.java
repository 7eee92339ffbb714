/*
 * Lists the user's multi-ride card tickets that still have rides left and have not run out, and
 * lets the user pick one to hand over to someone else. onCreate builds the list with a header row
 * that cannot be selected, and onResume reloads the tickets from purchase storage through
 * TaskExecutor each time the screen comes back, showing a progress view until the callback runs. A
 * tap checks the ticket's status with TicketValidityFilter. Only when that status is EXPIRED does
 * the tap lead to MultiCardGiveActivity, with the ticket passed as the "mfkModel" extra; any other
 * status shows a cannot-transfer message.
 */
package com.albedor.android.wemlin.tickets.ui.settings.multicard;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.albedor.android.girders.core.async.task.TaskExecutor;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.purchase.MultiCardTicket;
import com.albedor.android.wemlin.tickets.service.purchase.Purchase2;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedTicket;
import com.albedor.android.wemlin.tickets.service.purchase.TicketStatus;
import com.albedor.android.wemlin.tickets.service.validity.TicketValidityFilter;
import com.albedor.android.wemlin.tickets.ui.base.BaseActivity;
import com.albedor.android.wemlin.tickets.ui.base.callback.ResultCallback;
import com.albedor.android.wemlin.tickets.ui.util.DialogUtils;
import com.albedor.android.wemlin.tickets.ui.util.ViewHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class MultiCardChooserActivity extends BaseActivity {
    ListView listView;
    View progressView;
    View emptyView;

    /**
     * Rebuilt on every successful load in onResume, and the item click listener reads from it, so
     * a tap always maps onto the latest list.
     */
    MultiCardTicketAdapter adapter;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_multicard_settings_chose);

        listView = (ListView) findViewById(R.id.listView);
        progressView = findViewById(R.id.fullSizeProgress);
        emptyView = findViewById(R.id.list_empty);
        listView.setItemsCanFocus(true);
        // Dividers take the app background colour at 20dp, so each card is separated by a plain
        // gap rather than a line.
        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.app_background));
        listView.setDivider(colorDrawable);
        listView.setDividerHeight(ViewHelpers.dipToPx(this, 20.0F));

        // Inflated without a parent, so any layout params on the header's root element are not
        // applied.
        View header = LayoutInflater.from(this).inflate(R.layout.mfk_list_header, null);
        // The header takes focus but is not selectable, so a tap on it is no item click. It still
        // occupies list position 0, which shifts every ticket position by one.
        header.setFocusable(true);
        header.setClickable(false);
        // Added here in onCreate, before onResume can call setAdapter, because older Android
        // versions require header views to be added before the adapter is set.
        listView.addHeaderView(header, null, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means changes made on the give screen, which stores the
        // purchases the server returns, show up when the user comes back.
        emptyView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        TaskExecutor.getInstance().submit(new Callable<List<MultiCardTicket>>() {
            @Override
            public List<MultiCardTicket> call() throws Exception {
                List<Purchase2> purchases = TicketsApplication.getInstance().getPurchaseStorage().loadPurchases();
                List<MultiCardTicket> mfkTickets = new ArrayList<MultiCardTicket>();
                // If storage returns null, the empty list is returned and onResult shows the empty
                // view.
                if (purchases != null) {
                    for (Purchase2 purchase : purchases) {
                        // Only the first ticket of each purchase is examined, so a multi-card held
                        // at a later position in a purchase is not listed.
                        PurchasedTicket ticket = purchase.getFirstTicket();
                        if (ticket instanceof MultiCardTicket) {
                            // Keep only tickets with at least one ride left and multiCardValidTo
                            // strictly after now. A ticket ending exactly now is dropped.
                            if (((MultiCardTicket) ticket).getRemainingRides() > 0
                                    && ((MultiCardTicket) ticket).multiCardValidTo.after(new Date())) {
                                mfkTickets.add((MultiCardTicket) ticket);
                            }
                        }
                    }
                    // Uses MultiCardTicket's own natural ordering.
                    Collections.sort(mfkTickets);
                }
                return mfkTickets;
            }
        }).addCallback(new ResultCallback<List<MultiCardTicket>>(this) {

            @Override
            public void onResult(List<MultiCardTicket> models) {
                progressView.setVisibility(View.GONE);
                // A null or empty result takes the else branch, which shows the empty view.
                if (models != null && models.size() > 0) {
                    adapter = new MultiCardTicketAdapter(MultiCardChooserActivity.this, R.layout.mfk_list_item, models);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // Position 0 is the header, and the header cannot be selected, so i is
                            // at least 1. For example, a tap on the first card arrives as i = 1
                            // and reads adapter item 0.
                            final MultiCardTicket purchasedMultiCardTicket = adapter.getItem(i - 1);
                            // The status is worked out against the time of the tap, not the time
                            // the list was loaded.
                            if (TicketStatus.EXPIRED.equals(TicketValidityFilter.getValidity(new Date(), purchasedMultiCardTicket))) {
                                // A ticket that already has a transfer code opens the give screen
                                // directly, and that screen shows the existing code. Without a
                                // code, the give screen asks the server for a new one, so the user
                                // confirms first.
                                if (purchasedMultiCardTicket.hasTransferCode()) {
                                    Intent intent = new Intent(MultiCardChooserActivity.this, MultiCardGiveActivity.class);
                                    intent.putExtra("mfkModel", purchasedMultiCardTicket);
                                    startActivity(intent);
                                } else {
                                    DialogUtils.createAlertDialog(MultiCardChooserActivity.this, R.string.mfk_give_confirmation_title, R.string.mfk_give_confirmation_message, R.string.mfk_start_transfer, R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(MultiCardChooserActivity.this, MultiCardGiveActivity.class);
                                            intent.putExtra("mfkModel", purchasedMultiCardTicket);
                                            startActivity(intent);
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Cancelling only closes the dialog and leaves the
                                            // user on the list.
                                            dialog.dismiss();
                                        }
                                    }).show();
                                }
                            } else {
                                DialogUtils.showMessage(MultiCardChooserActivity.this, TicketsApplication.getInstance().getString(R.string.mfk_cannot_transfer_title), TicketsApplication.getInstance().getString(R.string.mfk_cannot_transfer));
                            }
                        }
                    });
                } else {
                    // Clears any rows left from an earlier resume before the empty view is shown.
                    listView.setAdapter(null);
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setEmptyView(emptyView);
                }
            }

            @Override
            public void onError(Throwable t) {
                // A storage failure ends in the same state as an empty result, with the progress
                // view hidden and the empty view shown after the error.
                showError(null, "Can not load tickets from storage.", t);
                listView.setEmptyView(emptyView);
                emptyView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
            }
        });

    }
}
