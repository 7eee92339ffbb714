/*
 * A centred text view for the back of a multi-ride card, with the card's code on one line and, on
 * the next, the rides_left string formatted with the remaining ride count.
 */
package com.albedor.android.wemlin.tickets.ui.tickets.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.service.purchase.MultiCardTicket;

/**
 * The back of a multi-ride card: its code and the rides left.
 */
public class RearMultiCardView extends TextView {

    public RearMultiCardView(Context context, MultiCardTicket card) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.color.white);
        // setTextSize(float) takes scaled pixels, so 20 follows the user's font size setting.
        setTextSize(20);
        setText(card.ticketCode + "\n" + context.getString(R.string.rides_left, card.getRemainingRides()));
    }
}
