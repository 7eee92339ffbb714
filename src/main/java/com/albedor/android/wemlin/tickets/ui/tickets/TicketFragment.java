/*
 * Shows one purchased ticket as a pager page. newInstance puts the ticket into the argument
 * bundle, onCreate reads it back, and onCreateView asks the application's ticket view service to
 * build the view for it. When that view is a SingleTicketView, onPause records whether it was
 * flipped, and onResume turns it to its rear side only if the view was rebuilt after the pause and
 * is not yet flipped.
 */
package com.albedor.android.wemlin.tickets.ui.tickets;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Preconditions;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedTicket;
import com.albedor.android.wemlin.tickets.ui.tickets.view.SingleTicketView;

/**
 * A fragment showing the view of a single ticket.
 */
public final class TicketFragment extends Fragment {

    /**
     * True only between onCreateView and the next onPause, so onResume restores the flip only on a
     * view created since the last pause.
     */
    private boolean viewReady;
    private boolean flipped;
    private PurchasedTicket ticket;
    View contentView;

    /**
     * Constructor of <code>TicketFragment</code>.
     */
    public TicketFragment() { // only default constructor
        viewReady = false;
        flipped = false;
    }

    /**
     * Creates new instance of <code>TicketFragment</code>.
     * @param ticket of which views will be shown.
     * @return Fragment
     */
    public static TicketFragment newInstance(PurchasedTicket ticket) {
        // Preconditions.checkNotNull throws NullPointerException, so a missing ticket fails here
        // rather than later in onCreateView.
        Preconditions.checkNotNull(ticket);

        TicketFragment fragment = new TicketFragment();

        Bundle args = new Bundle();
        // The key must match the one read in onCreate; keeping the ticket in the arguments lets a
        // fragment made by the default constructor still find it.
        args.putSerializable("ticketArgument", ticket);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored ticket must be a PurchasedTicket, or this cast throws.
        ticket = (PurchasedTicket) getArguments().get("ticketArgument");

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The service may return a view of any type; the flip handling in onPause and onResume
        // applies only when it is a SingleTicketView.
        contentView = TicketsApplication.getInstance().getTicketViewService().createTicketView(inflater, ticket);
        viewReady = true;
        return contentView;
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (contentView instanceof SingleTicketView) {
            viewReady = false;
            // Copies the view's own flipped field so the state outlives this view if a new one is
            // created.
            flipped = ((SingleTicketView) contentView).flipped;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (flipped && viewReady && contentView instanceof SingleTicketView) {
            SingleTicketView stv = (SingleTicketView) contentView;
            // The expression is true only when stv.flipped is false, so an unflipped fresh view is
            // turned once and an already flipped one is left alone.
            if (!((stv.flipped ? SingleTicketView.FlipSide.REAR : SingleTicketView.FlipSide.FRONT)
                    .equals(SingleTicketView.FlipSide.REAR))) {
                stv.showNext();
            }
        }

    }
}
