/*
 * Screen for buying a connecting zone ticket on top of a stored subscription. onCreate wires the
 * zone-plan link, starts location updates with itself as listener and binds an AboTicketOrder to
 * the station buttons. The subscription settings view reports resets so the ticket section can be
 * hidden. Station picking and location-driven refreshes happen only while subscription zones are
 * stored, which hasAbo checks each time; the settings view receives every activity result.
 * Location updates stop in onPause and restart in onResume when zones exist.
 */
package com.albedor.android.wemlin.tickets.ui.buy;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.order.AbstractTicket;
import com.albedor.android.wemlin.tickets.service.order.TicketSection;
import com.albedor.android.wemlin.tickets.ui.base.StartStationController;
import com.albedor.android.wemlin.tickets.ui.buy.favorite.FavoritesFlowManager;
import com.albedor.android.wemlin.tickets.ui.settings.SubscriptionSection;
import com.albedor.android.wemlin.tickets.ui.abo.AboZonesStorage;
import com.albedor.android.wemlin.tickets.ui.location.LocationServiceListener;
import com.albedor.android.wemlin.tickets.ui.ticketdescription.TicketSections;

import java.util.ArrayList;
import java.util.List;

public class ConnectingTicketActivity extends AllTicketsActivity implements LocationServiceListener {
	
	private View sectionContainer;
	private View baseTicketContainer;
	private View zonePlanContainer;
	private TextView zonePlanButton;
	private SubscriptionSection aboSettingsView;
	
	private StartStationController stationSelectionManager;
	private AboTicketOrder buyStationHandler;
	private AboZonesStorage aboService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.baseTicketContainer = findViewById(R.id.moreBaseTicketContainer);
		this.sectionContainer = findViewById(R.id.moreSectionContainer);
		this.zonePlanContainer = findViewById(R.id.moreZonePlanContainer);
		this.zonePlanButton = (TextView) findViewById(R.id.connectingTicketConsultZonePlanButton);
		// Wraps the existing label in an underline tag so it reads as a link.
		this.zonePlanButton.setText(Html.fromHtml("<u>" + zonePlanButton.getText() + "</u>"));
		this.zonePlanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent target = new Intent(Intent.ACTION_VIEW);
				// The plan is requested from a content URI under the app's own package name. With
				// no PDF viewer installed, the ActivityNotFoundException becomes a short toast
				// instead of a crash.
				target.setDataAndType(Uri.parse("content://" + getApplicationContext().getPackageName()
						+ "/zoneplan.pdf"), "application/pdf");
				target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				try {
					startActivity(target);
				} catch (ActivityNotFoundException e) {
					Toast objToast =
							Toast.makeText(getApplicationContext(),
									getString(R.string.no_app_available_to_open_pdf),
									Toast.LENGTH_SHORT);
					objToast.show();
				}
			}
		});

		// Must be set before any hasAbo call, and onResume and onActivityResult both make one.
		this.aboService = TicketsApplication.getInstance().getAboZonesStorage();
		
		
		this.stationSelectionManager = TicketsApplication.getInstance().getStartStationController();
		stationSelectionManager.startLocationService(this, this);
		buyStationHandler = new AboTicketOrder(stationSelectionManager, aboService);
		buyStationHandler.bindStationButtons(this);
		// All three containers start visible; onResume then hides the section container when no
		// subscription zones are stored.
		sectionContainer.setVisibility(View.VISIBLE);
		baseTicketContainer.setVisibility(View.VISIBLE);
		zonePlanContainer.setVisibility(View.VISIBLE);
		
		aboSettingsView = new SubscriptionSection(this, new SubscriptionSection.ResetListener() {
			@Override
			public void onReset() {
				updateSectionVisibility();
			}
		});
		aboSettingsView.setupViews();
	}

	@Override
	protected final void purchaseTicket(final AbstractTicket ticket) {

		// Unlike the handler's destination flow, a purchase from the sections list goes through
		// startOrder with true and the same isExcluded flag that AboTicketOrder uses.
		FavoritesFlowManager.startOrder(this, ticket, true, TicketSections.isExcluded());
		
	}

	private void updateSectionVisibility() {
		if (hasAbo()) {
			sectionContainer.setVisibility(View.VISIBLE);
		} else {
			sectionContainer.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected final int getLayoutResId() {
		return R.layout.activity_connecting_ticket;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (hasAbo()) {
			// Stops the updates started in onCreate; refreshStationState then restarts them and
			// searches for the nearest station again.
			stationSelectionManager.stopLocationService();
			buyStationHandler.refreshStationState(this);
		}
		// Runs on every resume, so a subscription changed elsewhere shows up in the settings view
		// and the section container.
		aboSettingsView.initialize();
		updateSectionVisibility();
	}
	
	@Override
	protected final List<TicketSection> getSections() {
		List<TicketSection> sections = new ArrayList<TicketSection>();
		sections.add(TicketSections.getAllZoneTickets());
		return sections;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Without stored subscription zones, start-station and destination results are not
		// handled.
		if (hasAbo()) {
			buyStationHandler.onStationResult(this, requestCode, data);
		}
		aboSettingsView.onActivityResult(requestCode, resultCode, data);
	}
		
	@Override
	protected void onPause() {
		super.onPause();
		// Location updates stop while the screen is paused, also when the abo zones were reset
		// since onResume started them.
		stationSelectionManager.locationService.stop();
		buyStationHandler.stationManager.locationService.stop();
	}

	@Override
	public final void onLocationFound(Location location) {
		buyStationHandler.updateLocation(this, location);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the base class handles back. For AboTicketOrder, created with refreshOnCancel
		// false, it leaves the start station as it is.
		buyStationHandler.clearPendingStation();
	}

	@Override
	public final void onLocationStopped() {
	}
	
	private boolean hasAbo() {
		// A subscription exists exactly when the storage returns zones, so this reloads them on
		// each call.
		return aboService.loadAboZones() != null;
	}
}
