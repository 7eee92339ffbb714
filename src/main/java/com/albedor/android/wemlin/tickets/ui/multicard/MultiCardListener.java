package com.albedor.android.wemlin.tickets.ui.multicard;

import com.albedor.android.wemlin.tickets.service.purchase.MultiCardTicket;

import java.util.List;

/**
 * Callbacks from a card page to the pager that hosts it: turning paging off and on, and replacing
 * the ticket list.
 */
public interface MultiCardListener {

    /**
     * Disables the paging of the cards pager.
     */
    void disablePaging();

    void enablePaging();

    void updateTickets(List<MultiCardTicket> tickets);
}
