package com.albedor.android.wemlin.tickets.ui.tickets;

import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * @see android.support.v4.app.FragmentStatePagerAdapter
 *
 */
public abstract class BaseTicketsPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Constructor of <code>BaseTicketsPagerAdapter</code>.
     *
     * @param fm The fragment manager that will interact with this adapter.
     */
    public BaseTicketsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Returning null saves no pager state. After a restore, pages are rebuilt through getItem
     * instead of from saved fragment state.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * Nothing is restored, to match saveState.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // noop
    }
}
