/*
 * A ViewFlipper holding a front view and an optional rear. It registers itself as its own click
 * listener, so a tap calls showNext, which flips only when a rear exists and keeps the public
 * flipped flag in step with the shown child.
 */
package com.albedor.android.wemlin.tickets.ui.tickets.view;

import android.content.Context;
import android.view.View;
import android.widget.ViewFlipper;

/**
 * A ticket with a front and, if there is one, a rear; a tap flips between them.
 */
public class SingleTicketView extends ViewFlipper implements View.OnClickListener {

    /** The sides of a ticket. */
    public enum FlipSide { FRONT, REAR }

    /** Whether the rear shows. */
    public boolean flipped;

    private final View frontView;
    /**
     * Fixed at construction; without a rear the flipper holds one child and never flips.
     */
    private final boolean hasRear;

    public SingleTicketView(Context context, View front, View rear) {
        super(context);
        frontView = front;
        hasRear = rear != null;
        addView(front);
        if (rear != null) {
            addView(rear);
        }
        setOnClickListener(this);
    }

    public View getFrontView() {
        return frontView;
    }

    @Override
    public void showNext() {
        if (hasRear) {
            super.showNext();
            // With exactly two children each showNext alternates them, so toggling here mirrors
            // which side is shown; a direct write to the public field does not move the flipper.
            flipped = !flipped;
        }
    }

    @Override
    public void onClick(View v) {
        showNext();
    }
}
