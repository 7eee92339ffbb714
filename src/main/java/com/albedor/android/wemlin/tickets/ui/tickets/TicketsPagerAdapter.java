package com.albedor.android.wemlin.tickets.ui.tickets;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.albedor.android.wemlin.tickets.service.purchase.PurchasedTicket;

import java.util.List;

/**
 * Fragment adapter used to build ticket pager.
 * 
 *
 */
public final class TicketsPagerAdapter extends BaseTicketsPagerAdapter {

    /**
     * The list is held by reference, so the page count follows later changes to it. Positions run
     * from 0 to size - 1.
     */
    private List<PurchasedTicket> tickets;

    /**
     * Constructor of <code>TicketsPagerAdapter</code>.
     *
     * @param fm    The fragment manager that will interact with this adapter.
     * @param tickets list of tickets to be shown.
     */
    public TicketsPagerAdapter(FragmentManager fm, List<PurchasedTicket> tickets) {
        super(fm);
        this.tickets = tickets;
    }

    /**
     * Each call builds a new fragment, and no pager state is saved. A page shows its ticket at
     * creation and keeps no other state.
     */
    @Override
    public Fragment getItem(int position) {
        // create a new fragment to show one pager view for the given position.
        return TicketFragment.newInstance(tickets.get(position));
    }

    @Override
    public int getCount() {
        return tickets.size();
    }
}
