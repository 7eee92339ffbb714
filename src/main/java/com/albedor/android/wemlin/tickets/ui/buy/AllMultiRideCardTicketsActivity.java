/*
 * Shows the multi-ride card tickets, short-distance and zone, on its own layout, with
 * start-station controls bound by a PlainTicketOrder helper. The base class inflates the layout
 * and builds the ticket sections during super.onCreate, so this class can look up its views right
 * afterwards. Location fixes go to the helper through onLocationFound, station picker results go
 * through onActivityResult, and leaving with back clears the helper's pending station.
 */
package com.albedor.android.wemlin.tickets.ui.buy;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.order.AbstractTicket;
import com.albedor.android.wemlin.tickets.service.order.TicketSection;
import com.albedor.android.wemlin.tickets.ui.base.StartStationController;
import com.albedor.android.wemlin.tickets.ui.buy.favorite.FavoritesFlowManager;
import com.albedor.android.wemlin.tickets.ui.location.LocationServiceListener;
import com.albedor.android.wemlin.tickets.ui.ticketdescription.TicketSections;

import java.util.ArrayList;
import java.util.List;

public class AllMultiRideCardTicketsActivity extends AllTicketsActivity implements LocationServiceListener {

    private TicketSections ticketSections;
    private ViewGroup moreSectionContainer;
    private StartStationController presenter;
    private BuyStationHandler helper;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must follow super.onCreate, since the base class sets the content view from
        // getLayoutResId there and moreSectionContainer would not exist before.
        ticketSections = TicketsApplication.getInstance().getTicketSections();
        moreSectionContainer = (ViewGroup) findViewById(R.id.moreSectionContainer);
        presenter = TicketsApplication.getInstance().getStartStationController();
        presenter.startLocationService(this, this);
        helper = new PlainTicketOrder(presenter);

        // The container holding the extra sections is shown only when TicketSections reports them
        // as available.
        if (TicketSections.isMfkAvailable()) {
            moreSectionContainer.setVisibility(View.VISIBLE);
        } else {
            moreSectionContainer.setVisibility(View.GONE);
        }

        helper.bindStationButtons(this);
    }

    @Override
    protected final void purchaseTicket(final AbstractTicket ticket) {
        // Unlike the base class, the last flag comes from TicketSections.isHidden rather than from
        // the application's section settings.
        FavoritesFlowManager.startOrder(this, ticket, true, TicketSections.isHidden());
    }


    @Override
    protected void onResume() {
        super.onResume();

        presenter.stopLocationService();

        // Refreshes the station buttons each time the screen returns to the foreground, after
        // stopping the controller's location service.
        helper.refreshStationState(this);
    }

    /** Its own layout, with the start-station block and the destination button that it binds. */
    @Override
    protected final int getLayoutResId() {
        return R.layout.activity_all_multi_ride_card_tickets;
    }

    @Override
    protected final List<TicketSection> getSections() {
        List<TicketSection> sections = new ArrayList<>();
        // Replaces the application's full section list with exactly these two sections, which the
        // base class lays out in this order.
        sections.add(TicketSections.getMfkShortDistanceTickets());
        sections.add(TicketSections.getMfkZoneTickets());
        return sections;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        helper.onStationResult(this, requestCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();

        presenter.locationService.stop();
        // Both the controller's and the helper's location services are stopped while the screen is
        // paused.
        helper.stationManager.locationService.stop();
    }

    @Override
    public final void onLocationFound(final Location location) {
        helper.updateLocation(this, location);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        helper.clearPendingStation();
    }

    /**
     * Nothing to do on this screen when location updates stop.
     */
    @Override
    public final void onLocationStopped() {

    }
}
