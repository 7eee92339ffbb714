/*
 * Lets the user pick how many full-price and reduced tickets to buy, between one and eight in
 * total, and the travel class. Launched with a ticket_order extra, it edits that order and returns
 * it as the result when back is pressed. Without one, it edits default counts and a default class
 * kept in preferences, which are saved on back or, failing that, on pause. The saved flag links
 * these two save points so a selection is not written twice.
 */
package com.albedor.android.wemlin.tickets.ui.buy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.albedor.android.girders.core.storage.preferences.Preferences;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.ticket.TicketClass2;
import com.albedor.android.wemlin.tickets.service.order.FullAndHalfPriceTickets;
import com.albedor.android.wemlin.tickets.ui.base.BaseActivity;
import com.albedor.android.wemlin.tickets.ui.util.DialogUtils;
import com.albedor.android.wemlin.tickets.ui.util.ViewHelpers;

public class ChangeOrderActivity extends BaseActivity implements View.OnClickListener {
    private Preferences preferences;
    /**
     * True once onBackPressed has written the preferences, so onPause skips writing them again;
     * any click resets it.
     */
    private boolean saved;

    private TextView adultNumberView;
    private TextView reducedNumberView;
    private Button decrementAdultButton;
    private Button decrementReducedButton;
    private ViewGroup passengerLayout;
    private TicketClass2 ticketClass;
    private FullAndHalfPriceTickets ticketOrder;

    public ChangeOrderActivity() {
        preferences = TicketsApplication.getInstance().preferences;
        saved = false;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_order);
        // A null extra selects preferences mode, which also decides the title, the result and the
        // save points below.
        ticketOrder = (FullAndHalfPriceTickets) getIntent().getSerializableExtra("ticket_order");
        int adultNumber = 0;
        int reducedNumber = 0;
        if (ticketOrder != null) {
            ticketOrder.getFullPriceTicket();
            adultNumber = ticketOrder.countTicketsOfType(PriceType.FULL);
            reducedNumber = ticketOrder.countTicketsOfType(PriceType.HALF_PRICE);
            ticketClass = ticketOrder.getFullPriceTicket().ticketClass;
        } else {
            // The defaults are one adult, no reduced ticket and second class when nothing has been
            // stored yet.
            adultNumber = TicketsApplication.getInstance().preferences.getInt(
                    "changeScreenNumberOfAdultTickets", 1);
            reducedNumber = TicketsApplication.getInstance().preferences.getInt(
                    "changeScreenNumberOfReducedTickets", 0);
            // valueOf throws IllegalArgumentException if the stored string is not a TicketClass2
            // constant name.
            ticketClass = TicketClass2.valueOf(TicketsApplication
                    .getInstance().preferences.getString(
                            "changeScreenClass",
                            TicketClass2.SECOND.name()));
        }

        // add views
        adultNumberView = (TextView) findViewById(R.id.changeTicketAdultNumber);
        reducedNumberView = (TextView) findViewById(R.id.changeTicketReducedNumber);
        decrementAdultButton = (Button) findViewById(R.id.changeTicketDecrementAdult);
        decrementReducedButton = (Button) findViewById(R.id.changeTicketDecrementReduced);

        passengerLayout = (ViewGroup) findViewById(
                R.id.changeOrderPassengerLayout);
        // set ui content
        if (this.ticketOrder == null) {
            getSupportActionBar().setTitle(R.string.ticket_preferences);
        }
        final RadioButton radioButtonFirstClass = (RadioButton) findViewById(R.id.changeTicketFirstClass);
        final RadioButton radioButtonSecondClass = (RadioButton) findViewById(R.id.changeTicketSecondClass);
        final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // Checking one radio button unchecks the other by hand, so exactly one class stays
                // selected and ticketClass follows it; an uncheck event changes nothing.
                final int viewId = buttonView.getId();
                if (viewId == R.id.changeTicketFirstClass) {
                    if (isChecked) {
                        ticketClass = TicketClass2.FIRST;
                        radioButtonSecondClass.setChecked(false);
                    }
                } else if (viewId == R.id.changeTicketSecondClass && isChecked) {
                    ticketClass = TicketClass2.SECOND;
                    radioButtonFirstClass.setChecked(false);
                }
            }
        };
        radioButtonFirstClass.setOnCheckedChangeListener(checkedListener);
        radioButtonSecondClass.setOnCheckedChangeListener(checkedListener);

        // Setting the initial check runs the listener above, which leaves ticketClass unchanged
        // and clears the other button.
        if (TicketClass2.FIRST.equals(ticketClass)) {
            radioButtonFirstClass.setChecked(true);
        } else {
            radioButtonSecondClass.setChecked(true);
        }
        adultNumberView.setText(String
                .valueOf((adultNumber + 1)));
        reducedNumberView.setText(String.valueOf(reducedNumber + 1));
        ViewHelpers.changeCounter(adultNumberView, false, decrementAdultButton);
        ViewHelpers.changeCounter(
                reducedNumberView, false, decrementReducedButton);
    }

    @Override
    public void onClick(final View view) {
        // The total is checked before any change, so a decrement needs a total above 1 and an
        // increment needs a total below 8, which keeps it within 1 to 8; for example, with 7
        // adults and 1 reduced, both increments show the error.
        int ticketCount = getTicketCount();
        // Any change invalidates an earlier save, so a later onPause writes again.
        saved = false;
        final int viewId = view.getId();
        if (viewId == R.id.changeTicketDecrementAdult) {
            if (ticketCount > 1) {
                ViewHelpers.changeCounter(
                        adultNumberView, false, decrementAdultButton);
            } else {
                showTicketCountError(ticketCount);
            }
        } else if (viewId == R.id.changeTicketIncrementAdult) {
            if (ticketCount < 8) {
                ViewHelpers.changeCounter(adultNumberView, true, decrementAdultButton);
            } else {
                showTicketCountError(ticketCount);
            }
        } else if (viewId == R.id.changeTicketIncrementReduced) {
            if (ticketCount < 8) {
                ViewHelpers.changeCounter(reducedNumberView, true, decrementReducedButton);
            } else {
                showTicketCountError(ticketCount);
            }
        } else if (viewId == R.id.changeTicketDecrementReduced) {
            if (ticketCount > 1) {
                ViewHelpers.changeCounter(reducedNumberView, false, decrementReducedButton);
            } else {
                showTicketCountError(ticketCount);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With the passengers hidden, back leaves without a result.
        if (View.GONE == passengerLayout.getVisibility()) {
            finish();
            return;
        }
        int numberOfTotalSelectedTickets = getTicketCount();
        // Outside 1 to 8 nothing happens, so back does not leave the screen until the total is
        // valid.
        if (numberOfTotalSelectedTickets <= 8 && numberOfTotalSelectedTickets > 0) {
            if (ticketOrder != null) {
                final Intent data = new Intent();
                // The order object is updated in place and sent back under the same ticket_order
                // key with RESULT_OK.
                ticketOrder.setRegularTickets(ViewHelpers.getNumber(adultNumberView));
                ticketOrder.setHalfPriceTickets(ViewHelpers.getNumber(reducedNumberView));
                ticketOrder.setTicketClass(ticketClass);
                data.putExtra("ticket_order", ticketOrder);
                setResult(RESULT_OK, data);
            } else {
                saveSelection(ViewHelpers.getNumber(adultNumberView),
                        ViewHelpers.getNumber(reducedNumberView),
                        ticketClass);
                // Marks the save so the onPause that follows finish does not write the same values
                // again.
                saved = true;
            }
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only preferences mode saves here, and only if back has not already saved and the
        // passenger layout is visible; in order mode, an exit other than back sets no result.
        if (ticketOrder == null && !saved) {
            if (View.VISIBLE == passengerLayout.getVisibility()) {
                saveSelection(ViewHelpers.getNumber(adultNumberView),
                        ViewHelpers.getNumber(reducedNumberView),
                        ticketClass);
            }
        }
    }

    private void showTicketCountError(final int ticketNumber) {
        // A total of 1 or less means a decrement was refused, so the zero-tickets message is
        // shown; a higher total means an increment hit the limit of 8.
        if (ticketNumber <= 1) {
            DialogUtils.showMessage(this, null, getString(R.string.zero_tickets_error));
        } else {
            DialogUtils.showMessage(this, null, getString(R.string.ticket_number_error));
        }
    }

    /**
     * The sum of both counters as read from their text views, so the views are the source of truth
     * for the counts.
     */
    private int getTicketCount() {
        final int reduced = ViewHelpers.getNumber(reducedNumberView);
        final int adult = ViewHelpers.getNumber(adultNumberView);
        final int ticketCount = adult + reduced;
        return ticketCount;
    }

    /**
     * Writes under the same keys that onCreate reads in preferences mode, storing the class by its
     * enum name.
     */
    private void saveSelection(final int adults, final int reduced, final TicketClass2 ticketClasses) {
        preferences.putInt("changeScreenNumberOfAdultTickets", adults);
        preferences.putInt("changeScreenNumberOfReducedTickets", reduced);
        preferences.putString("changeScreenClass", ticketClasses.name());
    }
}
