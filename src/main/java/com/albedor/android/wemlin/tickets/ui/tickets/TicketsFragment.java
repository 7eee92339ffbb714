/*
 * Shows a user's tickets in a swipeable pager, with a row of page indicators, a live clock, a
 * short activation timer and an animated background whose colors follow the current ticket's
 * validity. onResume loads the background of the day in a worker task, reading it from a file
 * cache or downloading and caching it. onPurchasesReceived expands purchases into stored tickets,
 * filters them by validity, builds the pager and indicators and starts both chronometers. Page
 * changes and clock ticks then refresh the indicators, timer, colors and used rides of multi-card
 * tickets. shownTickets is index-aligned with the pager pages, and validity carries the last
 * status seen.
 */
package com.albedor.android.wemlin.tickets.ui.tickets;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albedor.android.girders.core.async.task.TaskExecutor;
import com.albedor.android.girders.core.format.TimeFormatter;
import com.albedor.android.girders.core.io.IoUtils;
import com.albedor.android.girders.core.network.NetworkUtils;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.purchase.MultiCardTicket;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedNightTicket;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedNineOClockDayPassTicket;
import com.albedor.android.wemlin.tickets.service.purchase.Purchase2;
import com.albedor.android.wemlin.tickets.service.purchase.StoredTicket;
import com.albedor.android.wemlin.tickets.service.purchase.PurchasedTicket;
import com.albedor.android.wemlin.tickets.service.purchase.TicketStatus;
import com.albedor.android.wemlin.tickets.service.rest.response.BackgroundDetailsResponse;
import com.albedor.android.wemlin.tickets.service.rest.response.ServerTimeResponse;
import com.albedor.android.wemlin.tickets.service.storage.FileCache;
import com.albedor.android.wemlin.tickets.service.validity.TicketValidityFilter;
import com.albedor.android.wemlin.tickets.ui.base.PullingFragment;
import com.albedor.android.wemlin.tickets.ui.base.callback.ResultCallback;
import com.albedor.android.wemlin.tickets.ui.home.MainActivity;
import com.albedor.android.wemlin.tickets.ui.ticketdescription.TicketSizes;
import com.albedor.android.wemlin.tickets.ui.tickets.all.PurchaseListActivity;
import com.albedor.android.wemlin.tickets.ui.tickets.anim.BackgroundAnimator;
import com.albedor.android.wemlin.tickets.ui.tickets.anim.bubbles.BubblesBackgroundView;
import com.albedor.android.wemlin.tickets.ui.tickets.view.SingleTicketView;
import com.albedor.android.wemlin.tickets.ui.util.ViewHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Builds on PullingFragment, whose purchase field and onPurchasesReceived callback decide which
 * tickets are listed here.
 */
public final class TicketsFragment extends PullingFragment {

    private static final String TAG = "TicketsFragment";

    /**
     * Read once per instance from the application and used for the pager's page margin.
     */
    private final TicketSizes ticketSizes = TicketsApplication.getInstance().getTicketSizes();

    private ViewPager ticketsPager;

    private LinearLayout indicatorHolder;

    private LinearLayout timerHolder;

    private Chronometer ticketTimer;

    private Chronometer clockChronometer;

    BubblesBackgroundView backgroundView;

    private View rootView;

    /**
     * Background of the day from the last successful load; cleared on pause and on load errors, so
     * it may be null when onPurchasesReceived applies it.
     */
    BackgroundDetailsResponse background;

    /**
     * Set only by createForMfk; a non-empty value makes onPurchasesReceived jump to the multi-card
     * ticket with that code.
     */
    private String mfkCode;

    /**
     * Status of the ticket last shown; page changes and clock ticks compare against it to decide
     * whether a multi-card ticket's rides need redrawing.
     */
    private TicketStatus validity = TicketStatus.VALID;

    /**
     * Chooses between VALID and EXPIRED filtering in onPurchasesReceived; turned off in onResume
     * when a specific purchase is shown.
     */
    private boolean showValidTickets = true;

    /**
     * Tickets currently in the pager, in page order, so a pager position indexes straight into
     * this list.
     */
    List<StoredTicket> shownTickets;

    /**
     * Last purchase list received; compared with each new list to skip rebuilding the pager when
     * nothing changed.
     */
    private List<Purchase2> purchases;

    private HorizontalScrollView indicatorScroll;

    /**
     * Width of one indicator in pixels, taken from the indicator views on each page change; -1
     * until the first change.
     */
    private int indicatorWidth = -1;

    private int scrollTarget = 0;

    private LockableScrollView scrollView;

    private Button allTicketsButton;

    /**
     * False while the empty state is shown, which keeps the background callback from starting the
     * animation.
     */
    boolean visibleToUser = true;

    /**
     * Server time of the active background in milliseconds; stays -1 until the worker task
     * receives the server response.
     */
    long backgroundTime = -1;

    /**
     * True when backgroundTime lies more than ten minutes ahead; valid tickets then get the clock
     * colors instead of the valid colors.
     */
    boolean nearExpiry = false;

    /**
     * Cleared for ticket types without a timer so the tick listener keeps the timer hidden while
     * such a ticket is shown.
     */
    private boolean timerVisible = true;

    public static TicketsFragment create() {
        // Passes neither an order id nor a purchase to PullingFragment.newInstance.
        return createFragment((String) null, (Purchase2) null);
    }

    public static TicketsFragment createForOrder(final String aOrderId) {
        return createFragment(aOrderId, null);
    }

    public static TicketsFragment createForPurchase(final Purchase2 aOtherPurchase) {
        return createFragment(null, aOtherPurchase);
    }

    private static TicketsFragment createFragment(final String aOrderId, final Purchase2 aPurchase) {
        final TicketsFragment fragment = new TicketsFragment();
        // PullingFragment.newInstance receives the ready instance and returns it typed as
        // TicketsFragment.
        return PullingFragment.newInstance(aOrderId, aPurchase, fragment);
    }

    public static TicketsFragment createForMfk(final String aMfkCode) {
        final TicketsFragment ticketsFragment = createFragment((String) null, (Purchase2) null);
        // The code is stored on the instance before it goes through newInstance again, so it is in
        // place when purchases arrive.
        ticketsFragment.mfkCode = aMfkCode;
        return PullingFragment.newInstance(null, null, ticketsFragment);
    }

    @Override
    public void onResume() {
        // Runs before super.onResume, so any purchase list delivered from then on is filtered for
        // expired tickets.
        if (purchase != null) {
            showValidTickets = false;
        }
        super.onResume();
        // Reset until the worker task below computes it again from the server's background time.
        nearExpiry = false;
        if (indicatorScroll != null) {
            // Brings the indicator row back to its first indicator.
            indicatorScroll.scrollTo(0, 0);
        }
        // The callable runs on TaskExecutor; its result or exception is delivered to the
        // ResultCallback added below.
        TaskExecutor.getInstance().submit(new Callable<BackgroundDetailsResponse>() {
            @Override
            public BackgroundDetailsResponse call() throws Exception {
                // check if current background ist cached
                ServerTimeResponse time = TicketsApplication.getInstance().getTicketService().getActiveBackground();
                String serverName = time.name;
                // Written from the worker thread into the shared field before any cache or network
                // work.
                backgroundTime = time.serverTime;
                Log.d(TAG, "Background of the day is '" + serverName + "'");
                Date currentDate = new Date();
                boolean nearExpiry = false;
                // Example: with backgroundTime 15 minutes ahead, now plus 10 minutes is still
                // before it, so nearExpiry is true; with backgroundTime 5 minutes ahead it is
                // false. With -1 the comparison is skipped and the value stays false.
                if (backgroundTime > -1L) {
                    Calendar nowClndr = Calendar.getInstance();
                    nowClndr.setTime(currentDate);
                    nowClndr.add(Calendar.MINUTE, 10);
                    Calendar bckgClndr = Calendar.getInstance();
                    bckgClndr.setTime(new Date(backgroundTime));
                    nearExpiry = nowClndr.before(bckgClndr);
                }
                TicketsFragment.this.nearExpiry = nearExpiry;
                BackgroundDetailsResponse localStored = null;
                // load rom file cache
                TicketsApplication app = TicketsApplication.getInstance();
                // Creates the shared cache once, on the application object, in the app's cache
                // directory with the app's serializer; later resumes reuse it.
                if (app.backgroundCache == null) {
                    app.backgroundCache = new FileCache(app.getApplicationContext().getCacheDir(),
                            app.getSerializer());
                }
                FileCache fileCache = app.backgroundCache;
                if (fileCache.getFile(serverName).exists()) {
                    Log.d(TAG, "Background '" + serverName + "' is cached");
                    // A RuntimeException while reading or deserializing is only logged;
                    // localStored stays null and the code falls through to the download below.
                    try {
                        byte[] data = fileCache.readBytes(serverName);
                        localStored = (BackgroundDetailsResponse) fileCache.serializer.deserialize(data);
                    } catch (RuntimeException e) {
                        Log.e(TAG, "Error loading background from cache", e);
                    }
                } else {
                    Log.d(TAG, "Background '" + serverName + "' is not cached, downloading from server");
                }
                // Reached when the file was missing or could not be loaded; the response is
                // serialized and written to a file named after its own name field, while the
                // lookup above uses serverName.
                if (localStored == null) {
                    localStored = TicketsApplication.getInstance().getTicketService().getBackgroundDetails(serverName);
                    byte[] data = fileCache.serializer.serialize(localStored);
                    File backgroundFile = fileCache.getFile(localStored.name);
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(backgroundFile);
                        fileOutputStream.write(data);
                    } catch (RuntimeException e) {
                        // A RuntimeException while writing is wrapped, so the call ends with an
                        // IOException; IOExceptions from opening or writing the file pass through
                        // unchanged.
                        throw new IOException("Error storing data to file " + backgroundFile, e);
                    } finally {
                        // Closes the stream whether or not the write succeeded.
                        IoUtils.closeQuietly(fileOutputStream);
                    }
                }
                return localStored;
            }
        }).addCallback(new ResultCallback(TicketsFragment.this.getActivity()) {

            @Override
            public void onResult(final Object result) {
                // Kept even when it can't be shown yet, so onPurchasesReceived can apply it once
                // tickets are in place.
                background = (BackgroundDetailsResponse) result;
                // Animates only when the view exists, the empty state is off and a ticket list has
                // been built; otherwise onPurchasesReceived applies the stored background later.
                if (backgroundView != null && visibleToUser && shownTickets != null) {
                    try {
                        BackgroundAnimator.apply(TicketsApplication.getInstance().getApplicationContext(),
                                backgroundView, background);
                    } catch (RuntimeException e) {
                        Log.e(TAG, "Error loading ticket background", e);
                    }
                }
            }

            @Override
            public void onError(final Throwable t) {
                // Cleared so that no older background is applied; the log message tells a missing
                // connection apart from other failures.
                background = null;
                if (!NetworkUtils.isOnline()) {
                    Log.e(TAG, "Background of the day can not be downloaded, no connection");
                } else {
                    Log.e(TAG, "Error downloading background of the day", t);
                }
            }
        });
    }

    @Override
    public void onPause() {
        // Dropping the background means the next onResume loads it again, and the animation is
        // stopped while the fragment is hidden.
        background = null;
        backgroundView.stopAnimation();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        try {
            // remove all ticket fragments manually
            FragmentActivity activity = getActivity();
            // Only under MainActivity are TicketFragment instances collected from the activity's
            // fragment manager and removed in one transaction.
            if (activity != null && activity instanceof MainActivity) {
                FragmentManager manager = activity.getSupportFragmentManager();
                List<Fragment> frags = manager.getFragments();
                List<TicketFragment> removeFragments = new ArrayList<>();
                for (Fragment fragment : frags) {
                    if (fragment instanceof TicketFragment) {
                        removeFragments.add((TicketFragment) fragment);
                    }
                }
                // No transaction is started when there is nothing to remove.
                if (removeFragments.size() > 0) {
                    FragmentTransaction ft = manager.beginTransaction();
                    for (TicketFragment ft_frag : removeFragments) {
                        ft.remove(ft_frag);
                    }
                    ft.commit();
                }
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "Error removing tickets fragments from fragment manager", e);
        }
        super.onDestroyView();
    }

    @Override
    public void setEmptyState(final boolean isEmpty) {
        super.setEmptyState(isEmpty);
        // Keeps the background callback from animating behind the empty state.
        visibleToUser = !isEmpty;
        // INVISIBLE keeps the clock and timer in the layout, so the screen does not shift when
        // content returns.
        clockChronometer.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
        timerHolder.setVisibility(isEmpty ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // All views are looked up here once; the other methods use these fields and expect
        // onCreateView to have run.
        rootView = inflater.inflate(R.layout.fragment_tickets, container, false);

        indicatorHolder = (LinearLayout) rootView.findViewById(R.id.ticketsIndicatorHolder);
        ticketsPager = (ViewPager) rootView.findViewById(R.id.ticketsHolder);
        timerHolder = (LinearLayout) rootView.findViewById(R.id.ticketsTimerHolder);
        ticketTimer = (Chronometer) rootView.findViewById(R.id.ticketsTimer);
        clockChronometer = (Chronometer) rootView.findViewById(R.id.ticketsClock);
        backgroundView = (BubblesBackgroundView) rootView.findViewById(R.id.ticketsBackground);
        indicatorScroll = (HorizontalScrollView) rootView.findViewById(R.id.ticketsIndicatorHolderScroll);
        TextView tvTimerLabel = (TextView) rootView.findViewById(R.id.notificationText);
        scrollView = (LockableScrollView) rootView.findViewById(R.id.ticketsScrollView);

        tvTimerLabel.setTypeface(Typeface.SANS_SERIF);
        // The timer label and the timer get text sizes scaled to the screen width.
        TicketSizes.setTextSizeForWidth(tvTimerLabel, TicketSizes.TextSizeType.SIZE_2, TicketsApplication
                .getInstance().getResources().getDisplayMetrics().widthPixels);
        TicketSizes.setTextSizeForWidth(ticketTimer, TicketSizes.TextSizeType.SIZE_2, TicketsApplication
                .getInstance().getResources().getDisplayMetrics().widthPixels);
        ticketTimer.setTypeface(Typeface.SANS_SERIF);
        ViewHelpers.setBoldTypeface(clockChronometer);

        allTicketsButton = (Button) rootView.findViewById(R.id.ticketsFragmentAllTicketsButton);
        // Opens the list of all purchases in a separate activity.
        allTicketsButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View v) {
                Intent intent = new Intent(TicketsFragment.this.getActivity(), PurchaseListActivity.class);
                startActivity(intent);
            }
        });

        return this.rootView;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onPurchasesReceived(final List<Purchase2> receivedPurchases) {
        super.onPurchasesReceived(receivedPurchases);

        FragmentActivity activity = getActivity();
        // Nothing is built when the fragment is detached or its activity is finishing.
        if (activity != null && !activity.isFinishing()) {
            // Rebuilds on the first list, on any change by List.equals (element-wise via
            // Purchase2.equals), or when the pager has no adapter yet, as after the view is
            // recreated.
            if (purchases == null || !purchases.equals(receivedPurchases) || ticketsPager.getAdapter() == null) {
                purchases = receivedPurchases;
                List<StoredTicket> adapterTickets = new ArrayList<>();
                if (receivedPurchases != null && receivedPurchases.size() != 0) {
                    // Each purchase is expanded into its stored tickets before filtering.
                    adapterTickets = TicketValidityFilter.expandPurchases(receivedPurchases);
                    boolean hasInvalidTickets = !TicketValidityFilter.filterByValidity(adapterTickets,
                            TicketStatus.EXPIRED).isEmpty();
                    // the button to all tickets is only offered when showing the own purchases
                    boolean showAllTicketsButton = hasInvalidTickets && purchase == null;
                    allTicketsButton.setEnabled(showAllTicketsButton);
                    allTicketsButton.setVisibility(showAllTicketsButton ? View.VISIBLE : View.INVISIBLE);
                    // Keeps valid tickets, or expired tickets when showValidTickets was turned off
                    // in onResume.
                    adapterTickets = TicketValidityFilter.filterByValidity(adapterTickets,
                            showValidTickets ? TicketStatus.VALID : TicketStatus.EXPIRED);
                }

                shownTickets = adapterTickets;
                // An empty result switches to the empty state, which also hides the clock and
                // timer.
                if (shownTickets == null || shownTickets.isEmpty()) {
                    setEmptyState(true);
                } else {
                    Log.d(TAG, "Update UI with " + shownTickets.size() + " tickets");
                    // Content is hidden and the loading dialog dismissed before the empty state is
                    // cleared and the pager is rebuilt.
                    setContentVisible(false);
                    showLoadingDialog(false);
                    setEmptyState(false);
                    clockChronometer.setVisibility(View.VISIBLE);
                    TicketSizes.setTextSizeForWidth(clockChronometer, TicketSizes.TextSizeType.SIZE_9,
                            TicketsApplication.getInstance().getResources().getDisplayMetrics().widthPixels);
                    final int ticketsCount = shownTickets.size();
                    // The negative margin, taken from the ticket center offset, makes neighbouring
                    // pages overlap by that many pixels.
                    int textMargin = ticketSizes.getCenterOffset() * -1;
                    ticketsPager.setPageMargin(textMargin);
                    // Keeps up to eight pages on each side of the current one alive in the pager.
                    ticketsPager.setOffscreenPageLimit(8);
                    indicatorHolder.removeAllViews();
                    // One indicator per ticket, in page order, so indicator i belongs to page i.
                    for (int i = 0; i < ticketsCount; i++) {
                        indicatorHolder.addView(ViewHelpers.createIndicatorHolder(activity.getLayoutInflater()));
                    }

                    // Set indicator holder visibility if 1 or less tickets -> false.
                    if (ticketsCount < 2) {
                        indicatorHolder.setVisibility(View.INVISIBLE);
                    } else {
                        indicatorHolder.setVisibility(View.VISIBLE);
                    }
                    // The first ticket sets the starting timer and colors, matching the pager's
                    // initial page 0.
                    StoredTicket firstTicketWithTimestamp = shownTickets.get(0);
                    final PurchasedTicket firstTicket = firstTicketWithTimestamp.ticket;
                    boolean updated = updateTimer(firstTicketWithTimestamp.serverTime,
                            firstTicketWithTimestamp.storageTime, firstTicket);
                    // Hides the timer when updateTimer could not set it or the ticket has no
                    // timer.
                    if (!updated) {
                        timerHolder.setVisibility(View.INVISIBLE);
                    }
                    TicketStatus status = TicketValidityFilter.getValidity(new Date(), firstTicket);

                    updateBackgroundColors(firstTicket, status);
                    if (ticketsCount > 0) {
                        // Uses whatever background has loaded so far; a failure to apply it is
                        // only logged.
                        try {
                            BackgroundAnimator.apply(TicketsApplication.getInstance().getApplicationContext(),
                                    backgroundView, background);
                        } catch (RuntimeException e) {
                            Log.e(TAG, "Error loading firstPurchasedTicket background", e);
                        }
                    }

                    // The pager starts on page 0, so the first indicator is filled. An mfkCode
                    // match below moves the pager, and its listener updates the indicators.
                    View indicatorA = indicatorHolder.getChildAt(0);
                    indicatorA.findViewById(R.id.ticketIndicator).setBackgroundResource(R
                            .drawable.shape_circle_full);

                    FragmentManager fragmentManager = getChildFragmentManager();

                    // Plain tickets in the same order as shownTickets, for the adapter and the
                    // mfkCode search.
                    final List<PurchasedTicket> tickets = TicketValidityFilter.extractTickets(shownTickets);

                    TicketsPagerAdapter fragmentspagerAdapter = new TicketsPagerAdapter(fragmentManager, tickets);
                    ticketsPager.setAdapter(fragmentspagerAdapter);

                    // Keeps indicators, timer, colors and multi-card rides in step with the
                    // selected page.
                    ticketsPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
                            // Nothing to do
                        }

                        @Override
                        public void onPageSelected(final int position) {
                            // The position maps straight into shownTickets because the adapter was
                            // built from the same order.
                            StoredTicket storedTicket = shownTickets.get(position);
                            final PurchasedTicket ticket = storedTicket.ticket;
                            for (int i = 0; i < ticketsCount; i++) {
                                View child = indicatorHolder.getChildAt(i);
                                // Fills the selected page's indicator and empties the others.
                                indicatorHolder.getChildAt(i).findViewById(R.id
                                        .ticketIndicator).setBackgroundResource(position == i ? R
                                        .drawable.shape_circle_full : R.drawable.shape_circle_empty);
                                indicatorHolder.getChildAt(i).invalidate();
                                indicatorWidth = child.getWidth();
                                if (position == i) {
                                    final int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                                    final int x = child.getLeft();
                                    scrollTarget = indicatorScroll.getScrollX();
                                    // The indicator counts as at the edge unless its left x lies
                                    // strictly between scrollX and scrollX plus screen width minus
                                    // one indicator width. Example: screen 1080, indicator 60,
                                    // scrollX 0; x 1020 is not below 1020, so the row scrolls
                                    // right to 60. x 0 is not above 0, so it takes the left
                                    // branch.
                                    boolean toEdge = !(x < screenWidth + indicatorScroll.getScrollX() - indicatorWidth && x > indicatorScroll.getScrollX());
                                    if (toEdge) {
                                        if (x >= screenWidth + indicatorScroll.getScrollX() - indicatorWidth) {
                                            scrollTarget += indicatorWidth;
                                        } else {
                                            scrollTarget -= indicatorWidth;
                                        }
                                        indicatorScroll.smoothScrollTo(scrollTarget, 0);
                                    }
                                }
                            }
                            // The return value is not used here; if no base can be set the timer
                            // keeps its previous base.
                            updateTimer(storedTicket.serverTime, storedTicket.storageTime, ticket);
                            TicketStatus status = TicketValidityFilter.getValidity(new Date(), ticket);
                            updateBackgroundColors(ticket, status);

                            // True only for multi-card tickets whose status moved between VALID
                            // and not VALID since the last check. Example: validity VALID and
                            // status EXPIRED gives true; VALID and VALID gives false.
                            boolean refresh = ticket instanceof MultiCardTicket && !(TicketStatus.VALID.equals(status) ?
                                    TicketStatus.VALID.equals(validity) : TicketStatus.EXPIRED.equals(validity));
                            if (refresh) {
                                // Asks the adapter for the current page's fragment so its front
                                // view's rides holder can be redrawn.
                                TicketFragment fragment = (TicketFragment) ((TicketsPagerAdapter) ticketsPager
                                        .getAdapter()).instantiateItem(ticketsPager,
                                        ticketsPager.getCurrentItem());
                                if (ticket instanceof MultiCardTicket && fragment.contentView != null &&
                                        fragment.contentView instanceof SingleTicketView) {
                                    View frontView = ((SingleTicketView) fragment.contentView).getFrontView();
                                    ViewGroup ridesHolder = (ViewGroup) frontView.findViewById(R.id
                                            .ridesHolder);
                                    if (ridesHolder != null) {
                                        // Redraws the used rides of the multi-card ticket when the
                                        // holder exists in the front view.
                                        TicketsApplication.getInstance().getTicketViewService().updateUsedRides((MultiCardTicket) ticket, ridesHolder);
                                    }
                                }
                            }
                            // Remembered for the next page change or clock tick to compare with.
                            validity = status;
                        }

                        @Override
                        public void onPageScrollStateChanged(final int state) {
                            // Nothing to do
                        }
                    });

                    // Selects the page of the multi-card ticket whose code matches mfkCode, once the
                    // listener is set, so that the page's state is shown. The loop does not stop at
                    // a match, so the last matching ticket wins.
                    if (!TextUtils.isEmpty(mfkCode)) {
                        for (int i = 0; i < tickets.size(); i++) {
                            final PurchasedTicket ticket = tickets.get(i);
                            if (ticket instanceof MultiCardTicket && mfkCode.equals((((MultiCardTicket) ticket).ticketCode))) {
                                ticketsPager.setCurrentItem(i);
                            }
                        }
                    }

                    clockChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

                        @Override
                        public void onChronometerTick(final Chronometer chronometer) {
                            // Keeps the text after the first comma of the formatted date and time,
                            // up to any second comma.
                            String timeString = TimeFormatter.formatDateTime(new Date(System.currentTimeMillis())).split(",")[1];

                            chronometer.setText(timeString);
                            // Each tick rechecks the status of the ticket on the current page, so
                            // colors and rides change when it expires while on screen.
                            int savedIndex = ticketsPager.getCurrentItem();
                            final int adapterCount = shownTickets != null ? shownTickets.size() : 0;
                            // A current index beyond shownTickets means the list shrank under the
                            // pager.
                            if (savedIndex < adapterCount) {
                                StoredTicket storedTicket = shownTickets.get(savedIndex);
                                final PurchasedTicket ticket = storedTicket.ticket;
                                TicketStatus status = TicketValidityFilter.getValidity(new Date(), ticket);
                                updateBackgroundColors(ticket, status);
                                boolean refresh = ticket instanceof MultiCardTicket && !(TicketStatus.VALID.equals(status) ?
                                        TicketStatus.VALID.equals(validity) : TicketStatus.EXPIRED.equals(validity));
                                if (refresh) {
                                    TicketFragment fragment = (TicketFragment) ((TicketsPagerAdapter) ticketsPager
                                            .getAdapter()).instantiateItem(ticketsPager,
                                            ticketsPager.getCurrentItem());
                                    if (ticket instanceof MultiCardTicket && fragment.contentView != null &&
                                            fragment.contentView instanceof SingleTicketView) {
                                        View frontView = ((SingleTicketView) fragment.contentView).getFrontView();
                                        ViewGroup ridesHolder = (ViewGroup) frontView.findViewById(R.id
                                                .ridesHolder);
                                        if (ridesHolder != null) {
                                            TicketsApplication.getInstance().getTicketViewService().updateUsedRides((MultiCardTicket) ticket, ridesHolder);
                                        }
                                    }
                                }
                                validity = status;
                            } else {
                                // current item is out of range, reload fragment
                                try {
                                    FragmentManager manager = TicketsFragment.this.getActivity().getSupportFragmentManager();
                                    FragmentTransaction ft = manager.beginTransaction();
                                    ft.detach(TicketsFragment.this);
                                    ft.attach(TicketsFragment.this);
                                    ft.commit();
                                } catch (RuntimeException e) {
                                    Log.e(TAG, "Error reloading tickets fragment", e);
                                }
                            }
                        }
                    });

                    ticketTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                        @Override
                        public void onChronometerTick(final Chronometer chronometer) {
                            long elapsedMillis = SystemClock.elapsedRealtime() - chronometer.getBase();
                            // Visible only when the elapsed time is from 0 to 120000 ms and the
                            // ticket uses a timer. Example: an elapsed time of 90000 ms shows it,
                            // 130000 ms or a negative value hides it.
                            timerHolder.setVisibility(elapsedMillis <= 120000 && elapsedMillis >= 0 ? timerVisible ? View.VISIBLE : View.INVISIBLE : View.INVISIBLE);
                        }
                    });

                    // Both chronometers start only after their listeners are set, so every tick
                    // goes through them.
                    clockChronometer.start();
                    ticketTimer.start();
                }
            }
        }
    }

    /**
     * Sets the timer base so it shows the time since the ticket became valid: server time minus
     * validFrom, plus the time passed since serverArriveTime on the elapsedRealtime clock. It
     * returns false without changing the base when no timer applies or the offset is not positive.
     */
    private boolean updateTimer(final long serverTime, final long serverArriveTime, final PurchasedTicket ticket) {
        // Day passes from nine o'clock and night tickets have no timer; timerVisible stays false
        // so ticks keep it hidden.
        if (ticket instanceof PurchasedNineOClockDayPassTicket || ticket instanceof PurchasedNightTicket) {
            timerHolder.setVisibility(View.INVISIBLE);
            timerVisible = false;
            return false;
        }
        timerVisible = true;
        // serverArriveTime must come from the SystemClock.elapsedRealtime clock, since the offset
        // is measured on that clock.
        final long deltaOffset = SystemClock.elapsedRealtime() - serverArriveTime;
        if (deltaOffset > 0) {
            // Example: serverTime 30000 ms after validFrom and a response received 5000 ms ago set
            // the base 35000 ms in the past, so the timer reads 00:35.
            ticketTimer.setBase(SystemClock.elapsedRealtime() - (serverTime - ticket.getValidFrom().getTime() + deltaOffset));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Colors by status: valid tickets get the clock colors when nearExpiry is set, otherwise the
     * valid colors; any status other than VALID gets the invalid colors.
     */
    private void updateBackgroundColors(final PurchasedTicket ticket, final TicketStatus status) {
        if (TicketStatus.VALID.equals(status)) {
            if (nearExpiry) {
                backgroundView.setBgColorTop(getResources().getColor(R.color
                        .ticket_bg_invalid_clock_top));
                backgroundView.setBgColorBottom(getResources().getColor(R.color
                        .ticket_bg_invalid_clock_bottom));
                backgroundView.invalidate();
            } else {
                backgroundView.setBgColorTop(getResources().getColor(R.color
                        .ticket_bg_valid_top));
                backgroundView.setBgColorBottom(getResources().getColor(R.color
                        .ticket_bg_valid_bottom));
                backgroundView.invalidate();
                // For these two ticket types, with nearExpiry off, the valid colors are
                // overwritten with the notification color on both halves.
                if (ticket instanceof PurchasedNineOClockDayPassTicket || ticket instanceof PurchasedNightTicket) {
                    backgroundView.setBgColorTop(getResources().getColor(R.color
                            .notification_background));
                    backgroundView.setBgColorBottom(getResources().getColor(R.color
                            .notification_background));
                    backgroundView.invalidate();
                }
            }
        } else {
            backgroundView.setBgColorTop(getResources().getColor(R.color.ticket_bg_invalid_top));
            backgroundView.setBgColorBottom(getResources().getColor(R.color
                    .ticket_bg_invalid_bottom));
            backgroundView.invalidate();
        }
    }

}
