/*
 * Pages through multi card tickets, creating one MultiCardFragment per list entry and handing each
 * one the shared listener, so fragments can pause paging during activation and push refreshed
 * ticket lists.
 */
package com.albedor.android.wemlin.tickets.ui.multicard;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.albedor.android.wemlin.tickets.service.purchase.MultiCardTicket;
import com.albedor.android.wemlin.tickets.ui.tickets.BaseTicketsPagerAdapter;

import java.util.List;

public final class MultiCardPagerAdapter extends BaseTicketsPagerAdapter {

  private MultiCardListener observer;

  private boolean enableActivation = false;

  /**
   * Backs getCount and getItem; pager positions index it directly.
   */
  List<MultiCardTicket> multiCards;

  public MultiCardPagerAdapter(FragmentManager fragmentManager,
                               List<MultiCardTicket> data,
                               MultiCardListener onActivateButtonObserver) {
    super(fragmentManager);
    this.observer = onActivateButtonObserver;
    this.multiCards = data;
  }

  @Override
  public Fragment getItem(final int position) {
    MultiCardFragment multiCardFragment = MultiCardFragment.newInstance(multiCards.get(position), enableActivation);
    multiCardFragment.callback = observer;
    return multiCardFragment;
  }

  /**
   * POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged, so a replaced
   * ticket list shows with new fragments.
   */
  @Override
  public int getItemPosition(final Object object) {
    return POSITION_NONE;
  }

  @Override
  public int getCount() {
    return multiCards.size();
  }
}
