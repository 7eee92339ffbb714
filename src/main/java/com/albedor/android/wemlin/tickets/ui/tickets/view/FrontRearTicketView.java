/*
 * A ticket flipper whose tap handling can skip the flip and can also pass the tap on. The base
 * constructor registers the view as its own click listener, so this onClick override is what runs
 * on a tap.
 */
package com.albedor.android.wemlin.tickets.ui.tickets.view;

import android.content.Context;
import android.view.View;

/**
 * A ticket whose flipping can be switched off, and whose taps can also go to another listener.
 */
public class FrontRearTicketView extends SingleTicketView {

    private boolean canFlip = true;
    private View.OnClickListener additionalOnClickListener;

    public FrontRearTicketView(Context context, View front, View rear) {
        super(context, front, rear);
    }

    public void setCanFlip(boolean canFlip) {
        this.canFlip = canFlip;
    }

    public void setAdditionalOnClickListener(View.OnClickListener listener) {
        additionalOnClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // With flipping off the tap still reaches the extra listener; with it on, the flip happens
        // before the listener runs, so the listener already sees the new side.
        if (canFlip) {
            showNext();
        }
        if (additionalOnClickListener != null) {
            additionalOnClickListener.onClick(v);
        }
    }
}
