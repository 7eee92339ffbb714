/*
 * Shows the user's multi-ride tickets as a horizontally paged set of cards and keeps the visible
 * card's validity current. When purchases arrive, it filters them on a background task, and
 * MultiCardLoadCallback builds the pager adapter and selects the card whose code matches the
 * static selectedMfkCode. refreshRunnable then fires at each whole minute to refresh the current
 * card. It also starts location tracking in onCreate and stops it in onPause, and it drives
 * nearest-station lookup and online config loading through the application's
 * StartStationController.
 */
package com.albedor.android.wemlin.tickets.ui.multicard;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albedor.android.girders.core.async.task.TaskExecutor;
import com.albedor.android.girders.core.network.http.error.HttpFailureException;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.filter.MultiCardTicketFilter;
import com.albedor.android.wemlin.tickets.service.purchase.MultiCardTicket;
import com.albedor.android.wemlin.tickets.service.purchase.Purchase2;
import com.albedor.android.wemlin.tickets.ui.base.FragmentHost;
import com.albedor.android.wemlin.tickets.ui.base.OnlineConfigLoader;
import com.albedor.android.wemlin.tickets.ui.base.PullingFragment;
import com.albedor.android.wemlin.tickets.ui.base.StartStationController;
import com.albedor.android.wemlin.tickets.ui.base.callback.ResultCallback;
import com.albedor.android.wemlin.tickets.ui.location.LocationServiceListener;
import com.albedor.android.wemlin.tickets.ui.tickets.ResizableViewPager;

import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Holds and manages a ViewPager with cards for Multi-ride tickets
 */
public final class MultiCardFragment2 extends PullingFragment implements LocationServiceListener, FragmentHost {
    /**
     * Link view handed out through getTextView for the FragmentHost contract.
     */
    private TextView linkTextView;
    /**
     * Created in onCreateView, so it is null until the view exists; loadOnlineConfig checks for
     * that.
     */
    private OnlineConfigLoader onlineConfigLoader;

    /**
     * The MFK of the last selected card
     */
    static String selectedMfkCode = null;

    /**
     * The last loaded purchases.
     */
    private List<Purchase2> purchases;

    /**
     * Returns the milliseconds left until the next whole minute, which is 60000 minus the time
     * already past the minute. For example, with now ending 12345 ms past a minute, delay is 12345
     * and the result is 47655. Exactly on the minute it returns 0.
     */
    private static long delayToNextMinute() {
        long now = (new Date()).getTime();
        long delay = now % 60000;

        if (delay != 0) {
            delay = now - delay + 60000 - now;
        }
        return delay;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Location updates come back to this fragment through onLocationFound; onPause stops the
        // service.
        TicketsApplication.getInstance().getStartStationController().startLocationService(getActivity(), this);
    }

    /**
     * Creates new instance of the multi card fragment. No specific mfk will be active.
     *
     * @return the new multi card fragment instance.
     */
    public static MultiCardFragment2 newInstance() {
        return newInstanceForOrder(null);
    }

    /**
     * Creates new instance of the multi card fragment for specific order. No specific mfk will be active.
     *
     * @param orderId the order code for which active mfk will be displayed.
     * @return the new multi card fragment instance.
     */
    public static MultiCardFragment2 newInstanceForOrder(String orderId) {
        MultiCardFragment2 inst = new MultiCardFragment2();
        // selectedMfkCode is static, so creating any instance this way clears the selection shared
        // by all instances.
        MultiCardFragment2.selectedMfkCode = null;

        return PullingFragment.newInstance(orderId, null, inst);
    }

    /**
     * Creates new instance of the multi card fragment, displaying specific card
     *
     * @param mfkCode - Code of the mfk which will be active
     * @return the new multi card fragment instance.
     */
    public static MultiCardFragment2 newInstanceForMfk(final String mfkCode) {
        // newInstanceForOrder clears selectedMfkCode, so the code must be assigned after that call
        // and not before.
        MultiCardFragment2 inst = newInstanceForOrder(null);
        MultiCardFragment2.selectedMfkCode = mfkCode;

        // No order id is passed, so the card chosen is found only through selectedMfkCode.
        return PullingFragment.newInstance(null, null, inst);
    }

    /**
     * Schedules the periodic refresh of the current card.
     */
    final Handler refreshHandler = new Handler();

    ResizableViewPager cardsPager;
    View anchorView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_multicard, null);

        anchorView = rootView.findViewById(R.id.multiCardAnchor);

        cardsPager = (ResizableViewPager) rootView.findViewById(R.id.multiCardActivity_cardsholder);
        // The centre offset is negated so the page margin is negative and neighbouring cards are
        // drawn closer together.
        float offset = TicketsApplication.getInstance().getTicketSizes().getCenterOffset() * -1;
        cardsPager.setPageMargin((int) offset);

        // Keeps up to eight pages on each side of the current one attached, so paging between
        // nearby cards does not recreate their fragments.
        cardsPager.setOffscreenPageLimit(8);

        cardsPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int pageIndex) {
            }

            @Override
            public void onPageScrolled(int pageIndex, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int pageIndex) {
                // Looks up the fragment through the pager's current item rather than pageIndex,
                // refreshes its validity, and remembers its ticket code for later instances.
                MultiCardFragment fragment = (MultiCardFragment) adapter.instantiateItem(
                        cardsPager, cardsPager.getCurrentItem());
                fragment.refreshValidity();
                MultiCardTicket selected = fragment.multiCard;

                // A card with no ticket leaves the previous selection unchanged.
                if (selected != null) {
                    MultiCardFragment2.selectedMfkCode = selected.ticketCode;
                }
            }
        });

        TicketsApplication.getInstance().getStartStationController().bindStationButtons(this, rootView);

        linkTextView = (TextView) rootView.findViewById(R.id.linkToScheduleAppTextView);

        onlineConfigLoader = new OnlineConfigLoader(this);

        return rootView;
    }

    @Override
    public void onPurchasesReceived(final List<Purchase2> receivedPurchases) {
        super.onPurchasesReceived(receivedPurchases);
        final long start = System.currentTimeMillis();

        FragmentActivity activity = getActivity();
        // Skips the update once the host activity is gone or finishing, because the callback below
        // needs it.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Reloads only when the purchase list changed or the pager lost its adapter (after the
        // view was recreated); an equal list with a live adapter does nothing.
        if (this.purchases == null || !this.purchases.equals(receivedPurchases) || cardsPager.getAdapter() == null) {
            this.purchases = receivedPurchases;

            loadOnlineConfig();

            // Filtering runs on the TaskExecutor instead of the UI thread; MultiCardLoadCallback
            // receives the filtered list or the error.
            TaskExecutor.getInstance().submit(new Callable() {
                @Override
                public Object call() throws Exception {

                    return MultiCardTicketFilter.filterMultiCardTickets(receivedPurchases);
                }
            }).addCallback(new MultiCardLoadCallback(getActivity(), start));
        }
    }

    /**
     * Applies the filtered ticket list to the UI: an empty or failed result shows the empty state,
     * otherwise it builds the pager once and starts the per-minute refresh.
     */
    final class MultiCardLoadCallback extends ResultCallback {
        final long startTime;

        MultiCardLoadCallback(Activity act, long startTime) {
            super(act);
            this.startTime = startTime;
        }

        @Override
        public void onResult(Object data) {
            List<MultiCardTicket> multiCard = (List<MultiCardTicket>) data;

            if (multiCard == null || multiCard.isEmpty()) {
                setEmptyState(true);
            } else {
                showLoadingDialog(false);
                setEmptyState(false);
                // The adapter is built only when none exists for this view, so later loads keep
                // the current adapter and page position.
                if (adapter == null || cardsPager.getAdapter() == null) {
                    adapter = new MultiCardPagerAdapter(getChildFragmentManager(), multiCard, new MultiCardPagingListener());
                    cardsPager.setAdapter(adapter);

                    // Scans every page for a ticket code equal to selectedMfkCode; if several
                    // match, the last one becomes current.
                    if (!(TextUtils.isEmpty(selectedMfkCode))) {
                        for (int i = 0; i < adapter.getCount(); i++) {
                            MultiCardFragment f = (MultiCardFragment) adapter.instantiateItem(cardsPager, i);
                            if (f.multiCard != null && selectedMfkCode.equals(f.multiCard.ticketCode)) {
                                cardsPager.setCurrentItem(i);
                            }
                        }
                    }
                }
                // Removing first leaves at most one pending refresh, even when results arrive
                // repeatedly.
                refreshHandler.removeCallbacks(refreshRunnable);
                refreshHandler.postDelayed(refreshRunnable, delayToNextMinute());

                setContentVisible(false);
            }

            System.currentTimeMillis();
        }

        @Override
        public void onError(Throwable e) {
            setEmptyState(true);

            System.currentTimeMillis();
        }

        /**
         * Given to the pager adapter so cards can lock or unlock swiping and replace the adapter's
         * ticket list.
         */
        final class MultiCardPagingListener implements MultiCardListener {
            @Override
            public void disablePaging() {
                cardsPager.setPagingEnabled(false);
            }

            @Override
            public void enablePaging() {
                cardsPager.setPagingEnabled(true);
            }

            @Override
            public void updateTickets(List<MultiCardTicket> tickets) {
                // Make sure we have the same card count
                if (adapter != null && adapter.getCount() == tickets.size()) {
                    // The list is replaced in place only when the count matches; a different count
                    // is ignored.
                    MultiCardPagerAdapter pagerAdapter = adapter;
                    pagerAdapter.multiCards.clear();
                    pagerAdapter.multiCards.addAll(tickets);
                }
            }
        }
    }

    /**
     * Set to null in onDestroyView, which makes the next load build a fresh adapter for the new
     * view.
     */
    MultiCardPagerAdapter adapter;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter = null;
    }

    /**
     * Refreshes the current card's validity and reschedules itself for the next minute boundary.
     * The chain stops once the activity or adapter is gone, and onPause removes it.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() == null || adapter == null) {
                return;
            }
            if (adapter.getCount() > 0) {
                MultiCardFragment f = (MultiCardFragment) adapter.instantiateItem(cardsPager, cardsPager.getCurrentItem());
                f.refreshValidity();
            }
            refreshHandler.postDelayed(refreshRunnable, delayToNextMinute());
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result for request code 345 that carries an intent is treated as a station
        // choice; the online config is then reloaded.
        if (requestCode == 345 && data != null) {
            TicketsApplication.getInstance().getStartStationController().handleSelectedStation(this, data, null);
            loadOnlineConfig();
        }
    }

    /**
     * A failed load is only logged, so the UI carries on without the online config.
     */
    private void loadOnlineConfig() {
        if (onlineConfigLoader != null) {
            try {
                onlineConfigLoader.load(TicketsApplication.getInstance().getOnlineConfig());
            } catch (HttpFailureException e) {
                Log.e("MultiCardsFragment", "Failed to initialize online config service.");
            }
        }
    }

    @Override
    public void setEmptyState(boolean empty) {
        super.setEmptyState(empty);

        // The anchor and the pager are hidden together whenever there are no cards to show.
        anchorView.setVisibility(empty ? View.GONE : View.VISIBLE);
        cardsPager.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showEmptyMessage(int messageResId) {
        // Whatever message id is passed, the message shown is always the one for no multi-ride
        // tickets.
        super.showEmptyMessage(R.string.no_mfks_available);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests the nearest station on every resume.
        TicketsApplication.getInstance().getStartStationController().requestNearestStation(this, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        StartStationController startStationController = TicketsApplication.getInstance().getStartStationController();
        getActivity();
        // Pairs with the start in onCreate so location updates stop while the fragment is paused.
        startStationController.locationService.stop();
        // Stops the per-minute refresh; it restarts only when the next load result schedules it
        // again.
        refreshHandler.removeCallbacks(refreshRunnable);
    }

    @Override
    public boolean shouldPollTickets() {
        // Returns false so this fragment does not ask for ticket polling.
        return false;
    }

    @Override
    public void onLocationFound(Location newLocation) {
        // Each new location fix starts a nearest-station lookup.
        TicketsApplication.getInstance().getStartStationController().findNearestStation(this, newLocation, null);
    }

    @Override
    public void onLocationStopped() {
    }

    @Override
    public TextView getTextView() {
        return linkTextView;
    }
}
