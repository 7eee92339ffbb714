/*
 * Shows a ticket order before purchase, lets the user choose route, class and traveler mix, gets a
 * price quote and then drives the purchase. onCreate reads the order from the intent and applies
 * stored counts and class. onResume starts fetchRoutesThenPrice, which either offers routes as via
 * buttons or goes on to loadPrice, and refreshOverview renders each result. Buying runs onClick,
 * optional registration, submitOrder, alias lookup, password check and placeOrder, and the outcome
 * comes back through the PaymentHandler methods. The fields ticketOrder and priceQuote and the
 * flags routeSelectionNeeded, orderInProgress and dayPassUpdating are shared by these steps and
 * decide which step runs next.
 */
package com.albedor.android.wemlin.tickets.ui.buy;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.FutureCallback;
import com.albedor.android.girders.core.storage.preferences.Preferences;
import com.albedor.android.girders.core.io.storage.secure.StorageException;
import com.albedor.android.girders.core.async.task.TaskExecutor;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.payment.PaymentHandler;
import com.albedor.android.wemlin.tickets.service.payment.alias.AliasPaymentMethod;
import com.albedor.android.wemlin.tickets.service.payment.alias.CreditCardAlias;
import com.albedor.android.wemlin.tickets.service.payment.alias.PostFinanceAlias;
import com.albedor.android.wemlin.tickets.service.rest.response.BaseResponse;
import com.albedor.android.wemlin.tickets.service.rest.response.Route;
import com.albedor.android.wemlin.tickets.service.rest.response.RoutesResponse;
import com.albedor.android.wemlin.tickets.service.rest.response.TicketOrderResponse;
import com.albedor.android.wemlin.tickets.service.rest.response.error.InvalidResponseException;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;
import com.albedor.android.wemlin.tickets.service.storage.PaymentMethodStorage;
import com.albedor.android.wemlin.tickets.service.ticket.NumberOfZonesTicket;
import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.ticket.TicketClass2;
import com.albedor.android.wemlin.tickets.service.ticket.TicketType;
import com.albedor.android.wemlin.tickets.service.order.AbstractTicket;
import com.albedor.android.wemlin.tickets.service.order.ConnectingTicket;
import com.albedor.android.wemlin.tickets.service.order.DayPassTicket;
import com.albedor.android.wemlin.tickets.service.order.FullAndHalfPriceTickets;
import com.albedor.android.wemlin.tickets.service.order.LongTripTicket;
import com.albedor.android.wemlin.tickets.service.order.NightTicket;
import com.albedor.android.wemlin.tickets.service.order.NineOClockDayPassTicket;
import com.albedor.android.wemlin.tickets.service.order.ShortTripTicket;
import com.albedor.android.wemlin.tickets.service.order.StartStationTicket;
import com.albedor.android.wemlin.tickets.service.order.ZoneTicket;
import com.albedor.android.wemlin.tickets.ui.base.BaseActivity;
import com.albedor.android.wemlin.tickets.ui.base.callback.DialogResultCallback;
import com.albedor.android.wemlin.tickets.ui.base.callback.ResultCallback;
import com.albedor.android.wemlin.tickets.ui.buy.payment.PaymentChooserActivity;
import com.albedor.android.wemlin.tickets.ui.payment.DataTransPayment;
import com.albedor.android.wemlin.tickets.ui.ticketdescription.TicketSections;
import com.albedor.android.wemlin.tickets.ui.home.MainActivity;
import com.albedor.android.wemlin.tickets.ui.util.DialogUtils;
import com.albedor.android.wemlin.tickets.ui.util.ViewHelpers;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Activity that displays an overview of an order, including price and route part tickets.
 */
public class OrderOverviewActivity extends BaseActivity implements View.OnClickListener,
        PaymentHandler {
    /**
     * Application-wide preference store. It holds the last chosen counts and class per ticket kind
     * (see suffixedKey) and the registration flags read before ordering.
     */
    Preferences preferences = TicketsApplication.getInstance().preferences;

    /**
     * The current order. It is replaced as a whole when a route, a day pass or a changed order is
     * chosen, so callbacks read this field instead of keeping an older reference.
     */
    FullAndHalfPriceTickets ticketOrder;
    /**
     * Destination for zone tickets. A non-null value means routes between the start station and
     * this station must be fetched before a price can be shown.
     */
    Station2 endStation;
    /**
     * The last server quote. It is null until loadPrice succeeds, and refreshOverview keeps the
     * buy button waiting while it is null. placeOrder takes its order id and total price from it.
     */
    private TicketOrderResponse priceQuote;

    private ViewStub travelerOverviewStub;
    /**
     * Inflated in onCreate only for multi-ride or connecting orders. It then holds the price type
     * switch and the class radio buttons.
     */
    private ViewStub mfkChangeStub;

    private View progressView;

    private TextView travelerTitle;
    private TextView destinationTitle;
    private TextView stationName;
    private TextView stationZone;
    private TextView regularPriceCount;
    private TextView halfPriceCount;
    private TextView ticketClassText;
    private TextView ticketName;
    private TextView ticketDescription;
    private View regularPriceHolder;
    private View reducedPriceHolder;
    private TextView validityText;
    private View departureHolder;
    private ImageView fromToIndicator;
    private ImageView fromToIndicatorSpaceHolder;
    /**
     * Layout of the day pass switch. It is made visible only after a matching price result, and
     * its visibility decides whether resetDayPassSwitch acts at all.
     */
    private View dayPassSwitchLayout;
    private View travelerOverviewHolder;
    private View departureDestinationHolder;
    private View ticketDescriptionHolder;
    private ViewGroup viaButtonsHolder;
    private ViewGroup buyButtonHolder;
    private ViewGroup notificationHolder;

    private ImageView notificationImage;
    private ImageView notificationWarningImage;
    private TextView notificationText;

    SpecialButton buyButton;
    CompoundButton dayPassSwitch;

    /**
     * Intent option that allows the day pass switch; even then the switch is shown only for
     * standard zone tickets.
     */
    private boolean showDayPassSwitch = false;
    /**
     * When false, ticket descriptions are built without the end station.
     */
    private boolean showEndStation = true;
    /**
     * True while the user must still choose between routes. It is cleared once a route is applied,
     * whether picked by hand or taken automatically.
     */
    boolean routeSelectionNeeded = false;
    /**
     * Set after the change screen returns a new order, so fetchRoutesThenPrice skips the route
     * lookup from then on.
     */
    private boolean ticketChanged = false;
    /**
     * Guards the day pass listener against re-entry until the next rendered price result or an
     * error resets it.
     */
    boolean dayPassUpdating = false;
    /**
     * Makes the back key restart this screen from its launching intent instead of leaving it.
     */
    private boolean viaRouteChosen = false;
    /**
     * True while ordering or payment runs. It stops onResume from fetching a new price while a
     * purchase is in progress.
     */
    boolean orderInProgress = false;

    /**
     * Number of automatic retries since the last cancelRetry. handleTicketServiceError stops
     * retrying once it reaches 10.
     */
    int retryCount = 0;
    /**
     * Handler bound to the thread that creates the activity. It is used to schedule retryRunnable
     * with a delay and to remove it again.
     */
    final Handler handler = new Handler();

    /**
     * Repeats the whole route and price lookup with error dialogs turned off, so repeated failures
     * do not stack messages.
     */
    final Runnable retryRunnable = new Runnable() {
        @Override
        public final void run() {
            // A retry can fire after the activity has started finishing; skipping it avoids
            // starting a request for a screen that is going away.
            if (!isFinishing()) {
                fetchRoutesThenPrice(false);
            }
        }
    };

    /**
     * Payment helper that placeOrder starts with the quoted order id and price.
     */
    private DataTransPayment payment;

    /**
     * {@inheritDoc}.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_overview);

        payment = new DataTransPayment(this, this);

        // The order is required. A missing extra fails at once with the NullPointerException
        // thrown by checkNotNull.
        ticketOrder = (FullAndHalfPriceTickets) getIntent().getSerializableExtra(
                "ticket_order");
        Preconditions.checkNotNull(this.ticketOrder, "Ticket order must be supplied");
        // The end station arrives under the "shouldRequestRoutes" key, and its presence alone
        // turns on route selection.
        this.endStation = (Station2) getIntent().getSerializableExtra(
                "shouldRequestRoutes");
        this.showDayPassSwitch = getIntent().getBooleanExtra("showDayPassSwitch",
                this.showDayPassSwitch);

        // Connecting-ticket orders are passed on to a separate screen and this one finishes at
        // once, so none of the setup in the else branch runs for them.
        AbstractTicket ticket = ticketOrder.getFullPriceTicket();
        if (ticket instanceof ConnectingTicket) {
            final Intent connectingTicketIntent = new Intent(this, ConnectingTicketActivity.class);
            startActivity(connectingTicketIntent);
            finish();
        } else {

            // Only zone tickets may carry an end station. routeSelectionNeeded is set only here,
            // so this check keeps the ZoneTicket cast in fetchRoutesThenPrice valid.
            Preconditions.checkArgument(this.endStation == null || (ticket instanceof ZoneTicket), "End station can only "
                    + "be specified for zone ticket");
            if (this.endStation != null) {
                this.routeSelectionNeeded = true;
                this.showEndStation = getIntent().getBooleanExtra("showEndStation",
                        this.showEndStation);
            }

            this.travelerOverviewStub = (ViewStub) this
                    .findViewById(R.id.orderOverviewTravelerOverviewViewStub);
            // Only this stub is always inflated. The change stub stays uninflated unless the order
            // is multi-ride or connecting.
            travelerOverviewStub.inflate();

            this.mfkChangeStub = (ViewStub) this
                    .findViewById(R.id.orderOverviewMfkChangeViewStub);
            this.progressView = this.findViewById(R.id.fullSizeProgress);
            this.buyButton = (SpecialButton) this.findViewById(R.id.order_buy_button);
            this.travelerTitle = (TextView) findViewById(
                    R.id.orderOverviewTravelerTitle);
            this.destinationTitle = (TextView) findViewById(R.id.orderOverviewDestinationTitle);
            this.stationName = (TextView) findViewById(R.id.orderOverviewStation);
            this.stationZone = (TextView) findViewById(R.id.orderOverviewStationZone);
            this.halfPriceCount = (TextView) findViewById(
                    R.id.orderOverviewNumberOfHalfPrice);
            this.regularPriceCount = (TextView) findViewById(
                    R.id.orderOverviewNumberOfRegularPrice);
            this.ticketClassText = (TextView) findViewById(
                    R.id.orderOverviewTicketClass);
            this.ticketName = (TextView) findViewById(R.id.orderOverviewTicketName);
            this.ticketDescription = (TextView) findViewById(
                    R.id.orderOverviewTicketDescription);

            this.reducedPriceHolder = findViewById(
                    R.id.orderOverviewNumberOfReducedPriceHolder);
            this.regularPriceHolder = findViewById(
                    R.id.orderOverviewNumberOfRegularPriceHolder);
            this.travelerOverviewHolder = findViewById(
                    R.id.orderOverviewTravelerOverviewHolder);
            this.departureDestinationHolder = findViewById(
                    R.id.orderOverviewDepartureAndDestinationHolder);
            this.ticketDescriptionHolder = findViewById(
                    R.id.orderOverviewTicketDescriptionHolder);
            this.viaButtonsHolder = (LinearLayout) findViewById(
                    R.id.orderOverviewViaButtonsHolder);
            this.buyButtonHolder = (ViewGroup) this.findViewById(
                    R.id.orderOverviewBuyButtonHolder);
            this.validityText = (TextView) this.findViewById(
                    R.id.orderOverviewValidity);
            this.departureHolder = findViewById(
                    R.id.orderOverviewDepartureHolder);

            this.fromToIndicator = (ImageView) this.findViewById(
                    R.id.orderOverviewFromToIndicator);
            this.fromToIndicatorSpaceHolder = (ImageView) this.findViewById(
                    R.id.orderOverviewFromToIndicatorSpaceHolder);
            this.dayPassSwitchLayout = findViewById(
                    R.id.orderOverviewDayPassSwitchLayout);
            this.dayPassSwitch = (CompoundButton) findViewById(R.id.dayPassSwitch);

            // The notification views are looked up inside their holder. The warning icon is the
            // one shown, and the holder stays hidden until a price result asks for it.
            this.notificationHolder = (ViewGroup) this.findViewById(R.id.notificationHolder);
            this.notificationImage = (ImageView) this.notificationHolder.findViewById(R.id.imageView);
            this.notificationWarningImage = (ImageView) this.notificationHolder.findViewById(R.id.imageViewWarning);
            this.notificationText = (TextView) this.notificationHolder.findViewById(R.id.notificationText);

            this.notificationImage.setVisibility(View.GONE);
            this.notificationWarningImage.setVisibility(View.VISIBLE);
            this.notificationHolder.setVisibility(View.GONE);

            // Multi-ride and connecting orders keep their own stored counts and class under
            // suffixed keys.
            boolean startStationTypeTicket = isMultiRide() || isConnectingTicket();

            // A value of -1 marks a count that was never stored for this ticket kind.
            int regularTickets = preferences
                    .getInt(suffixedKey("changeScreenNumberOfAdultTickets"), -1);
            int halfPriceTickets = preferences.getInt(suffixedKey("changeScreenNumberOfReducedTickets"),
                    -1);
            // The unsuffixed counts, with fallbacks of 1 regular and 0 reduced, serve all other
            // orders. For example, on first use the order starts with one adult ticket.
            int defaultRegularTickets = preferences.getInt("changeScreenNumberOfAdultTickets", 1);
            int defaultHalfPriceTickets = preferences.getInt("changeScreenNumberOfReducedTickets", 0);

            // For start-station-type orders the stored suffixed values replace the defaults. For
            // example, stored values 2 and 1 give two regular tickets and one reduced ticket.
            if (startStationTypeTicket) {
                // without stored counts a single reduced ticket is preselected
                if (regularTickets == -1 && halfPriceTickets == -1) {
                    defaultRegularTickets = 0;
                    defaultHalfPriceTickets = 1;
                } else {
                    defaultRegularTickets = regularTickets;
                    defaultHalfPriceTickets = halfPriceTickets;
                }
            }

            // The stored class name is turned back into the enum, with second class as the
            // fallback. For a multi-ride order the key is "changeScreenClassMultiRide".
            TicketClass2 ticketClass = TicketClass2.valueOf(
                    preferences.getString(suffixedKey("changeScreenClass"), TicketClass2.SECOND.toString()));
            // Counts and class are applied to the order before any price request, so the first
            // quote already uses them.
            ticketOrder.setRegularTickets(defaultRegularTickets);
            ticketOrder.setHalfPriceTickets(defaultHalfPriceTickets);
            ticketOrder.setTicketClass(ticketClass);

            // Multi-ride and connecting orders replace the traveler overview with the inflated
            // switch and class buttons.
            if (isMultiRide() || isConnectingTicket()) {
                travelerOverviewHolder.setVisibility(View.GONE);
                mfkChangeStub.inflate();

                CompoundButton priceTypeSwitch = (CompoundButton) findViewById(
                        R.id.changeTicketPriceTypeSwitch);
                // The switch offers a single ticket, either regular or reduced. It starts on
                // reduced when exactly one reduced ticket is set.
                int halfPriceTicketsVal = ticketOrder.countHalfPriceTickets();
                priceTypeSwitch.setChecked(halfPriceTicketsVal == 1);
                priceTypeSwitch
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public final void onCheckedChanged(final CompoundButton buttonView,
                                                               final boolean isChecked) {
                                // Any pending retry and its counter are dropped before the new
                                // price request, so a stale retry cannot follow the change.
                                OrderOverviewActivity.this.cancelRetry();
                                if (isChecked) {
                                    ticketOrder.setRegularTickets(0);
                                    ticketOrder.setHalfPriceTickets(1);

                                } else {
                                    ticketOrder.setRegularTickets(1);
                                    ticketOrder.setHalfPriceTickets(0);
                                }
                                OrderOverviewActivity.this.loadPrice(true);
                                // The new mix is stored under the suffixed keys, so the next visit
                                // for this ticket kind starts from it.
                                preferences.putInt(suffixedKey("changeScreenNumberOfAdultTickets"),
                                        ticketOrder.countTicketsOfType(PriceType.FULL));
                                preferences.putInt(
                                        suffixedKey("changeScreenNumberOfReducedTickets"),
                                        ticketOrder.countTicketsOfType(PriceType.HALF_PRICE));
                            }
                        });

                // The two radio buttons are kept mutually exclusive by hand in the listener below:
                // checking one unchecks the other.
                final RadioButton firstClassButton = (RadioButton) findViewById(
                        R.id.changeTicketFirstClass);
                final RadioButton secondClassButton = (RadioButton) findViewById(
                        R.id.changeTicketSecondClass);
                if (TicketClass2.FIRST
                        .equals(ticketOrder.getFullPriceTicket().ticketClass)) {
                    firstClassButton.setChecked(true);
                    secondClassButton.setChecked(false);
                } else {
                    firstClassButton.setChecked(false);
                    secondClassButton.setChecked(true);
                }

                CompoundButton.OnCheckedChangeListener classListener =
                        new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public final void onCheckedChanged(
                                    final CompoundButton compoundButton, boolean checked) {
                                // Only the newly checked button triggers a price load. The uncheck
                                // event it causes on the other button passes through with getPrice
                                // still false.
                                boolean getPrice = false;
                                int buttonId = compoundButton.getId();
                                if (buttonId == R.id.changeTicketFirstClass) {
                                    if (checked) {
                                        ticketOrder.setTicketClass(TicketClass2.FIRST);
                                        secondClassButton.setChecked(false);
                                        getPrice = true;
                                    }
                                } else if (buttonId == R.id.changeTicketSecondClass) {
                                    if (checked) {
                                        ticketOrder.setTicketClass(TicketClass2.SECOND);
                                        firstClassButton.setChecked(false);
                                        getPrice = true;
                                    }
                                }

                                if (getPrice) {
                                    cancelRetry();
                                    loadPrice(true);
                                    // The class is stored by enum name, which matches the valueOf
                                    // read in onCreate.
                                    preferences.putString(suffixedKey("changeScreenClass"), ticketOrder
                                            .getFullPriceTicket().ticketClass.name());
                                }
                            }
                        };

                firstClassButton.setOnCheckedChangeListener(classListener);
                secondClassButton.setOnCheckedChangeListener(classListener);
            }
            // First render with no routes. priceQuote is still null here, so the buy button stays
            // in the waiting state until the lookups started by onResume finish.
            refreshOverview((List<Route>) null);
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Skipped while a purchase runs, so returning from the chooser or payment screens does not
        // start a new quote during the purchase.
        if (!this.orderInProgress) {
            fetchRoutesThenPrice(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending retries are dropped while the screen is paused; onResume starts a fresh lookup.
        cancelRetry();
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A cancelled or failed child screen ends a running purchase, whichever request code
        // started it.
        if (resultCode != Activity.RESULT_OK) {
            this.orderInProgress = false;
        } else switch (requestCode) {

            // Result of the payment chooser opened in continueWithAlias. The alias may be missing,
            // and null is passed on to the password and payment step.
            case 235:
                AliasPaymentMethod aliasData = null;
                if (data != null) {
                    Serializable serializable = data.getSerializableExtra(
                            "selectedAlias");
                    if (serializable != null) {
                        aliasData = (AliasPaymentMethod) serializable;
                    }
                }
                showWaitingState();
                confirmPaymentAndPay(aliasData);
                break;

            // Result of the change screen opened from onClick. The returned order replaces the
            // current one, retries restart from zero, and ticketChanged stops further route
            // lookups, so the next onResume loads only its price.
            case 189:
                ticketOrder = (FullAndHalfPriceTickets) data.getSerializableExtra(
                        "ticket_order");
                retryCount = 0;
                ticketChanged = true;
                refreshOverview((List<Route>) null);
                break;

            // Result of the registration screen opened by the buy button. With registration done,
            // the order is now submitted.
            case 473:
                showWaitingState();
                submitOrder();
                break;
        }

    }

    /**
     * Builds per-ticket-kind preference keys. Multi-ride takes precedence over connecting:
     * "changeScreenClass" becomes "changeScreenClassMultiRide", and other orders use the key
     * unchanged.
     */
    private String suffixedKey(final String string) {
        String retValue = string;

        if (this.isMultiRide()) {
            retValue += "MultiRide";
        } else if (this.isConnectingTicket()) {
            retValue += "ConnectingTicket";
        }

        return retValue;
    }

    /**
     * Shows or hides the indicator about the possibility to choose the destination.
     * 
     * @param show
     *        whether to show the from-to arrow or not
     */
    private void showFromToIndicator(final boolean show) {
        this.fromToIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        // The space holder stays invisible while the arrow shows, so the row keeps its width. Both
        // views are removed from the layout when the arrow is hidden.
        this.fromToIndicatorSpaceHolder.setVisibility(show ? View.INVISIBLE : View.GONE);
    }

    /**
     * Refreshes the display of the screen.
     * 
     * @param routes
     *        a list of found routes between start and destination station
     */
    private void refreshOverview(final List<Route> routes) {
        Station2 startStation = null;

        // hidden while routes are offered or while the price for a chosen end station is unknown
        boolean showTravelerOverview = routes == null
                && (this.priceQuote != null || this.endStation == null);

        // For example, an order with an end station and no quote yet skips this branch. It then
        // shows the end station name and zone further down.
        if (showTravelerOverview) {
            this.travelerOverviewHolder.setVisibility(View.VISIBLE);

            // Multi-ride and connecting orders never show this holder; their choices live in the
            // switch layout instead.
            if (isMultiRide() || isConnectingTicket()) {
                this.travelerOverviewHolder.setVisibility(View.GONE);
            }

            // Counts are read from the order's two tickets, and a row with zero tickets is hidden.
            // For example, 1 regular and 0 reduced shows only the regular row.
            int regularTicketsCount = ticketOrder.getFullPriceTicket().numberOfTickets;
            int reducedTicketsCount = ticketOrder.getHalfPriceTicket().numberOfTickets;
            regularPriceCount.setText(String.valueOf(regularTicketsCount));
            halfPriceCount.setText(String.valueOf(reducedTicketsCount));

            if (reducedTicketsCount == 0) {// no reduced tickets to buy
                ViewHelpers.setVisibilitySafe(this.reducedPriceHolder, View.GONE);
            } else {
                ViewHelpers.setVisibilitySafe(this.reducedPriceHolder, View.VISIBLE);
            }
            if (regularTicketsCount == 0) {// no adult tickets to buy
                ViewHelpers.setVisibilitySafe(this.regularPriceHolder, View.GONE);
            } else {
                ViewHelpers.setVisibilitySafe(this.regularPriceHolder, View.VISIBLE);
            }

            // A null class falls back to the second-class label.
            if ((this.ticketOrder.getFullPriceTicket().ticketClass != null)
                    && this.ticketOrder.getFullPriceTicket().ticketClass.equals(((TicketClass2.FIRST)))) {
                this.ticketClassText.setText(TicketsApplication.getInstance().getResources()
                        .getString(R.string.first_class));
            } else {
                this.ticketClassText.setText(TicketsApplication.getInstance().getResources()
                        .getString(R.string.second_class));
            }

        } else {
            this.travelerOverviewHolder.setVisibility(View.GONE);
        }

        // Re-enables the day pass switch after every render, which ends the guard set by its
        // listener.
        resetDayPassSwitch();

        boolean hasRoutes = routes != null;

        AbstractTicket ticket = ticketOrder.getFullPriceTicket();

        // Decides whether the departure row is hidden. This happens for nine-o'clock and night
        // passes, for day passes not counted in zones, and for validated start-station tickets
        // while no routes are listed. Java binds the final && only to the last alternative, so the
        // zone-count test applies only to the validated start-station case.
        boolean sameStartStopStation =
                ticket instanceof NineOClockDayPassTicket ||
                        (ticket) instanceof NightTicket ||
                        ((ticket) instanceof DayPassTicket &&
                                !(((DayPassTicket) ticket).zoneDescriptor
                                        instanceof NumberOfZonesTicket))
                        ||
                        ((ticket) instanceof StartStationTicket
                                && ((StartStationTicket) ticket).validated
                                && !hasRoutes)
                        &&
                        (ticket instanceof ZoneTicket ?
                                ((ZoneTicket) ticket).zoneDescriptor
                                :
                                ticket instanceof DayPassTicket ?
                                        ((DayPassTicket) ticket).zoneDescriptor
                                        :
                                        null) instanceof NumberOfZonesTicket;

        if (sameStartStopStation) {
            this.departureHolder.setVisibility(View.GONE);
            showFromToIndicator(false);
        } else {
            this.departureHolder.setVisibility(View.VISIBLE);
            showFromToIndicator(true);

            // Start-station tickets that are not multi-ride show their own start station.
            // Otherwise the application's cached station is shown, and a null station leaves both
            // fields empty.
            boolean fixedStartStation = ticket instanceof StartStationTicket
                    && !isMultiRide();
            Station2 station =
                    fixedStartStation ? ((StartStationTicket) ticket).startStation
                            : TicketsApplication.getInstance().stationCache;
            this.stationName.setText(station != null ? station.getDisplayName() : "");
            this.stationZone.setText(station != null ?
                    getString(R.string.zone)
                            + " "
                            + station.zone : "");
        }

        // Multi-ride orders with an end station always hide the departure row, overriding the
        // branch above.
        if (isMultiRide()) {
            if (this.endStation != null) {
                this.departureHolder.setVisibility(View.GONE);
                showFromToIndicator(false);
            }
        }

        if (!showTravelerOverview) {
            // endStation is non-null whenever this branch runs. The overview is hidden only when
            // routes are listed, and routes come only from the lookup that needs an end station,
            // or when an end station exists without a quote.
            this.destinationTitle.setText(this.endStation.getDisplayName());
            this.validityText.setText(getString(R.string.zone) + " "
                    + this.endStation.zone);
        } else {
            CharSequence textToSet = null;

            AbstractTicket st = this.ticketOrder.getFullPriceTicket();
            // The server description is used when a quote exists, prefixed by the end station name
            // and a newline when an end station is set.
            if (this.priceQuote != null) {
                textToSet = this.priceQuote.ticketDescription;

                if (textToSet != null && this.endStation != null) {
                    textToSet = this.endStation.getDisplayName() + "\n" + textToSet;
                }
            }

            // Without a quote or server text, the locally built description is used, with the end
            // station included only when showEndStation allows it.
            if (textToSet == null) {
                textToSet = TicketsApplication.getInstance().getTicketDescriptions()
                        .getDescriptionWithEndStation(st, this.showEndStation ? this.endStation : null);
            }

            if (textToSet instanceof Spanned) {
                destinationTitle.setTypeface(Typeface.SANS_SERIF);
            }

            this.destinationTitle.setText(textToSet);
            this.validityText.setText("");
        }

        // Multi-ride orders with a visible overview swap the departure and destination block for a
        // ticket name and validity block. The validity stays empty until a quote exists.
        if (isMultiRide() && showTravelerOverview) {

            this.ticketDescriptionHolder.setVisibility(View.VISIBLE);
            this.departureDestinationHolder.setVisibility(View.GONE);
            this.travelerTitle
                    .setText(R.string.ticket_selection);

            CharSequence textToSet = TicketsApplication.getInstance().getTicketDescriptions()
                    .getDescriptionWithEndStation(this.ticketOrder.getFullPriceTicket(),
                            this.showEndStation ? this.endStation : startStation);

            this.ticketName.setText(textToSet);

            if (this.priceQuote == null) {
                this.ticketDescription.setText("");
            } else {
                this.ticketDescription.setText(this.priceQuote.validity);
            }

        } else {
            this.ticketDescriptionHolder.setVisibility(View.GONE);
            this.departureDestinationHolder.setVisibility(View.VISIBLE);
        }

        if ((isMultiRide() || isConnectingTicket()) && this.mfkChangeStub != null) {
            // The switch layout follows the overview's visibility. For connecting orders its
            // holder also gets a distinct background.
            this.mfkChangeStub.setVisibility(showTravelerOverview ? View.VISIBLE
                    : View.GONE);

            if (isConnectingTicket()) {
                findViewById(R.id.orderOverviewMkfChangeHolder)
                        .setBackgroundResource(R.drawable.connecting_ticket);
            }
        }

        if (hasRoutes) {// start state, show available via buttons
            this.departureHolder.setVisibility(View.VISIBLE);
            showFromToIndicator(true);
            hideWaitingState();
            // While routes are offered the buy row is hidden; it comes back when a via button is
            // pressed.
            addViaButtons(routes);
            setBuyHolderVisible(false);
        } else if (priceQuote == null) {
            showWaitingState();
        } else {
            this.validityText.setText(this.priceQuote.validity);

            // For example, 2 regular and 1 reduced shown give 3 tickets and the plural string with
            // the formatted total, while a single ticket uses the singular string. A total price
            // of 0 or less leaves the button disabled.
            float selectedTicketPrice = priceQuote.totalPrice;

            final String formattedPriceString = TicketsApplication.getInstance()
                    .getTicketViewService().formatPrice(selectedTicketPrice);

            int totalTickets = ViewHelpers.getNumber(this.halfPriceCount)
                    + ViewHelpers.getNumber(this.regularPriceCount);
            boolean enabled = (selectedTicketPrice > 0F);
            String text = totalTickets > 1 ?
                    getString(R.string.buy_ticket_multiple_for,
                            String.valueOf(totalTickets), formattedPriceString)
                    : getString(R.string.buy_ticket_for,
                    formattedPriceString);

            this.buyButton.setText(text);
            this.buyButton.setEnabled(enabled);
            hideWaitingState();
        }
    }

    /**
     * Updates the 'via' buttons according to the given routes.
     * 
     * @param routes
     *        a list of found routes between start and destination station
     */
    private void addViaButtons(final List<Route> routes) {
        viaButtonsHolder.setVisibility(View.VISIBLE);
        // Old rows are removed first, so repeated lookups do not stack buttons.
        viaButtonsHolder.removeAllViews();

        LayoutInflater inflater = getLayoutInflater();
        for (final Route route : routes) {
            View vRouteButton = inflater.inflate(R.layout.layout_via_button, null);

            TextView tvViaText = (TextView) vRouteButton.findViewById(
                    R.id.orderOverviewViaStation);
            TextView tvViaZones = (TextView) vRouteButton.findViewById(
                    R.id.orderOverviewViaZones);
            Button bnViaButton = (Button) vRouteButton.findViewById(
                    R.id.orderOverviewViaButton);

            String viaText = route.displayText;
            // Missing route text, including the literal string "null", is shown as empty.
            if (TextUtils.isEmpty(viaText) || "null".equals(viaText)) {
                tvViaText.setText("");
            } else {
                tvViaText.setText(route.displayText);
            }

            String zonePlaceHolderText = TicketsApplication.getInstance().getTicketDescriptions()
                    .getRouteDescription(route);
            tvViaZones.setText(zonePlaceHolderText);

            bnViaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Lets the back key restart the screen instead of leaving it.
                    viaRouteChosen = true;
                    // The full-price ticket is rebuilt as a short-trip, long-trip or zone ticket
                    // according to the route type. Class, price type, special and start station
                    // are kept, and zone tickets also take the route's zones and level code. The
                    // single-route case in fetchRoutesThenPrice uses the same steps.
                    StartStationTicket originalTicket = (StartStationTicket) ticketOrder
                            .getFullPriceTicket();
                    TicketType routeType = route.type;
                    StartStationTicket updatedTicket;
                    if (TicketType.SHORT_TRIP.equals(routeType)) {
                        updatedTicket = new ShortTripTicket(originalTicket.ticketClass,
                                originalTicket.priceType, originalTicket.special,
                                originalTicket.startStation);
                    } else if (TicketType.LONG_TRIP.equals(routeType)) {
                        updatedTicket = new LongTripTicket(originalTicket.ticketClass,
                                originalTicket.priceType, originalTicket.special,
                                originalTicket.startStation);
                    } else {
                        updatedTicket = new ZoneTicket(originalTicket.ticketClass,
                                originalTicket.priceType, originalTicket.special,
                                originalTicket.startStation, route.zoneDescriptor,
                                route.levelCode);
                    }
                    // Flags the constructors do not take are copied over, so multi-ride and
                    // validated status survive the rebuild.
                    updatedTicket.returnJourney = originalTicket.returnJourney;
                    updatedTicket.validated = originalTicket.validated;
                    updatedTicket.discount = originalTicket.discount;

                    // Counts are read from the old order before it is replaced, then applied to
                    // the new one.
                    int regularCount = ticketOrder.countTicketsOfType(PriceType.FULL);
                    int reducedCount = ticketOrder.countTicketsOfType(PriceType.HALF_PRICE);
                    ticketOrder = new FullAndHalfPriceTickets(updatedTicket);
                    ticketOrder.setRegularTickets(regularCount);
                    ticketOrder.setHalfPriceTickets(reducedCount);
                    // Clearing this makes later onResume calls go straight to the price instead of
                    // fetching routes again.
                    routeSelectionNeeded = false;

                    loadPrice(true);

                    if (isMultiRide() || isConnectingTicket()) {
                        OrderOverviewActivity.this.travelerOverviewHolder.setVisibility(View.GONE);
                    } else {
                        OrderOverviewActivity.this.travelerOverviewHolder
                                .setVisibility(View.VISIBLE);
                    }

                    OrderOverviewActivity.this.viaButtonsHolder.setVisibility(View.GONE);
                    setBuyHolderVisible(true);
                }
            });

            viaButtonsHolder.addView(vRouteButton);
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void onClick(final View view) {
        int viewId = view.getId();

        // The change screen's result arrives in onActivityResult under code 189.
        if (viewId == R.id.order_change_button) {
            final Intent intent = new Intent(this, ChangeOrderActivity.class);
            intent.putExtra("ticket_order", ticketOrder);
            startActivityForResult(intent, 189);
        } else if (viewId == R.id.order_buy_button) {

            // The button is disabled before either branch runs, so a second tap cannot start a
            // second order.
            showWaitingState();
            if (preferences.getBoolean("registrationAccept", false)) {
                // registration data already present, submit order directly
                submitOrder();
            } else {
                // ask for registration data
                final Intent intent = new Intent(this, RegistrationActivity.class);
                intent.putExtra("ticketOrder", ticketOrder);
                startActivityForResult(intent, 473);
            }
        }
    }

    /**
     * Starts the payment process.
     * 
     * @param aliasData
     *        the payment alias, or {@code null}
     */
    private void confirmPaymentAndPay(final AliasPaymentMethod aliasData) {
        // With a stored password, payment waits for the password dialog; otherwise the order is
        // placed at once. The first listener checks the password, the second only re-renders, and
        // the third offers a reset.
        if (TicketsApplication.getInstance().getPaymentMethodStorage().hasPassword()) {
            DialogUtils.showPasswordDialog(OrderOverviewActivity.this,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface,
                                            final int which) {
                            final EditText editText = (EditText) ((AlertDialog) dialogInterface)
                                    .findViewById(R.id.passwordDialogPasswordEditText);
                            final String password = editText.getText().toString();
                            // A wrong password only marks the field with an error. A correct one
                            // places the order and closes the dialog.
                            if (TicketsApplication.getInstance().getPaymentMethodStorage()
                                    .checkPassword(password)) {
                                placeOrder(aliasData);
                                dialogInterface.dismiss();
                            } else {
                                editText.setError(getString(R.string.invalid_password));
                            }
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface,
                                            final int which) {
                            // Re-rendering restores the buy button text and enabled state from the
                            // current quote after the earlier showWaitingState.
                            refreshOverview((List<Route>) null);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialogInterface,
                                            final int which) {
                            // The password dialog closes before the reset confirmation opens.
                            dialogInterface.dismiss();
                            DialogUtils.createPasswordResetDialog(OrderOverviewActivity.this,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                            final DialogInterface dialogInterface,
                                                            final int which) {
                                            // Aliases and password are cleared as a background
                                            // task. On success the order goes on with no alias and
                                            // a toast confirms the reset; on failure an error is
                                            // shown.
                                            Callable<Object> resetTask = new Callable<Object>() {
                                                @Override
                                                public Object call() throws Exception {
                                                    TicketsApplication.getInstance()
                                                            .getPaymentMethodStorage()
                                                            .clearAliases();
                                                    TicketsApplication.getInstance()
                                                            .getPaymentMethodStorage()
                                                            .clearPassword();
                                                    return null;
                                                }
                                            };
                                            TaskExecutor.getInstance().submit(resetTask)
                                                    .addCallback(new FutureCallback<Object>() {

                                                        @Override
                                                        public void onSuccess(final Object result) {
                                                            placeOrder(null);
                                                            DialogUtils
                                                                    .showToast(
                                                                            (Context) OrderOverviewActivity.this,
                                                                            getString(
                                                                                    R.string
                                                                                            .password_and_payment_method_reset));
                                                        }

                                                        @Override
                                                        public void onFailure(final Throwable throwable) {
                                                            OrderOverviewActivity.this
                                                                    .showError(
                                                                            null,
                                                                            getString(
                                                                                    R.string
                                                                                            .error_resetting_payment),
                                                                            throwable
                                                                    );
                                                        }
                                                    });
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialogInterface,
                                                            final int which) {
                                            // Declining the reset re-renders the buy button from
                                            // the current quote.
                                            refreshOverview((List<Route>) null);
                                        }
                                    }).show();
                        }
                    });
        } else {
            placeOrder(aliasData);
        }
    }

    /**
     * Shows or hides the progress view.
     * 
     * @param showProgress
     *        whether to show the progress view or not
     */
    private void showProgress(final boolean showProgress) {
        ViewHelpers.setVisibilitySafe(progressView, showProgress ? View.VISIBLE : View.GONE);
    }

    /**
     * Places the order with the given payment data.
     * 
     * @param aliasData
     *        typically a saved credit card
     */
    private void placeOrder(final AliasPaymentMethod aliasData) {
        // Set while paying, so that onResume loads no price; cleared when the payment fails or is
        // cancelled.
        orderInProgress = true;
        showProgress(true);

        // Expects the quote stored by submitOrder; its order id and total are what the payment is
        // started with.
        String orderId = this.priceQuote.orderId;
        float price = this.priceQuote.totalPrice;
        // The alias is converted into the method argument by its runtime type, with credit card
        // and PostFinance aliases passing their extra fields. Without an alias, null is passed.
        ch.net.session.a_2 method = null;
        if (aliasData != null) {

            if (aliasData instanceof CreditCardAlias) {
                CreditCardAlias ca = (CreditCardAlias) aliasData;

                method = new ch.b.a.b_2(
                        ch.net.session.i.a(ca.type),
                        ca.alias, ca.maskedCardNumber, ca.expiryDateYear, ca.expiryDateMonth, ca.cardHolder
                );
            } else if (aliasData instanceof PostFinanceAlias) {
                PostFinanceAlias pa = (PostFinanceAlias) aliasData;

                method = new ch.net.session.c_2(pa.alias, pa.maskedCardNumber);
            } else {
                method = new ch.net.session.a_2(ch.net.session.i.a(aliasData.type), aliasData.alias);
            }

            payment.startPayment(payment.context, orderId, price, method);
        } else {
            payment.startPayment(payment.context, orderId, price, null);
        }
    }

    /**
     * Fetches the intermediate station options and then fetches the price for the (possibly
     * changed) ticket.
     * 
     * @param showErrorMessageOnError
     *        true to show an error message if fetching the routes fails
     */
    private void fetchRoutesThenPrice(final boolean showErrorMessageOnError) {
        // Routes are looked up only while a choice is still open and the order was not replaced by
        // the change screen. Otherwise the price is loaded directly.
        if (this.routeSelectionNeeded && !this.ticketChanged) {
            // The cast holds because onCreate accepts an end station only together with a zone
            // ticket.
            final Station2 startStation = ((ZoneTicket) ticketOrder.getFullPriceTicket()).startStation;
            final String startStationId = startStation.stationId;
            final String endStationId = this.endStation.stationId;

            showWaitingState();
            final Callable<RoutesResponse> fetchRoutesTask = new Callable<RoutesResponse>() {
                @Override
                public RoutesResponse call() throws Exception {
                    return TicketsApplication.getInstance().getTicketService()
                            .listRoutes(startStationId, endStationId, isConnectingTicket());
                }
            };

            TaskExecutor.getInstance().submit(fetchRoutesTask)
                    .addCallback(new FutureCallback<RoutesResponse>() {
                        @Override
                        public void onSuccess(final RoutesResponse routesResponse) {
                            List<Route> routes = routesResponse.routes;
                            // Zero routes produce a message only when errors are shown, and the
                            // button stays waiting. One route is applied without asking, and more
                            // routes are offered as via buttons.
                            if (routes == null || routes.isEmpty()) {
                                if (showErrorMessageOnError) {
                                    String message = getString(R.string.error_no_routes,
                                            startStation.getDisplayName(),
                                            endStation.getDisplayName());
                                    DialogUtils.showMessage(OrderOverviewActivity.this, null,
                                            message);
                                }
                            } else if (routes.size() == 1) {
                                Route onlyRoute = routes.get(0);
                                StartStationTicket originalTicket = (StartStationTicket) ticketOrder
                                        .getFullPriceTicket();
                                TicketType routeType = onlyRoute.type;
                                StartStationTicket updatedTicket;
                                if (TicketType.SHORT_TRIP.equals(routeType)) {
                                    updatedTicket = new ShortTripTicket(originalTicket.ticketClass,
                                            originalTicket.priceType, originalTicket.special,
                                            originalTicket.startStation);
                                } else if (TicketType.LONG_TRIP.equals(routeType)) {
                                    updatedTicket = new LongTripTicket(originalTicket.ticketClass,
                                            originalTicket.priceType, originalTicket.special,
                                            originalTicket.startStation);
                                } else {
                                    updatedTicket = new ZoneTicket(originalTicket.ticketClass,
                                            originalTicket.priceType, originalTicket.special,
                                            originalTicket.startStation, onlyRoute.zoneDescriptor,
                                            onlyRoute.levelCode);
                                }
                                updatedTicket.returnJourney = originalTicket.returnJourney;
                                updatedTicket.validated = originalTicket.validated;
                                updatedTicket.discount = originalTicket.discount;

                                int regularCount = ticketOrder.countTicketsOfType(PriceType.FULL);
                                int reducedCount = ticketOrder
                                        .countTicketsOfType(PriceType.HALF_PRICE);
                                ticketOrder = new FullAndHalfPriceTickets(updatedTicket);
                                ticketOrder.setRegularTickets(regularCount);
                                ticketOrder.setHalfPriceTickets(reducedCount);
                                routeSelectionNeeded = false;

                                // The error flag is passed on, so silent retries stay silent for
                                // the price request too.
                                loadPrice(showErrorMessageOnError);
                            } else {
                                refreshOverview(routes);
                            }
                        }

                        @Override
                        public void onFailure(final Throwable throwable) {
                            if (showErrorMessageOnError) {
                                OrderOverviewActivity.this.showError(
                                        null,
                                        getString(R.string.error_getting_routes),
                                        throwable);
                            }
                            // Route failures share the retry logic with price failures, so both
                            // count toward the same limit.
                            handleTicketServiceError(throwable);
                        }
                    });
        } else {
            loadPrice(showErrorMessageOnError);
        }
    }

    /**
     * Tries to handle a ticket service exception.
     * 
     * @param throwable
     *        the Exception fired
     */
    private void handleTicketServiceError(final Throwable throwable) {
        // An invalid response is never retried; other failures retry every 2 seconds. The first
        // failure sets retryCount to 1 and schedules a retry. The eleventh consecutive failure
        // finds 10, disables the button and shows the service-unavailable text.
        if (throwable instanceof InvalidResponseException || retryCount >= 10) {
            // The day pass switch is unblocked so the user can try another option.
            resetDayPassSwitch();

            this.buyButton.setEnabled(false);
            this.buyButton.setText(R.string.service_unavailable);
            this.buyButton.setLoading(false);
        } else {
            ++retryCount;
            handler.postDelayed(retryRunnable, 2000L);
        }
    }

    /** Cancels any retry attempt to update prices */
    final void cancelRetry() {
        // Resetting the counter gives the next request started by the user a fresh limit.
        retryCount = 0;
        handler.removeCallbacks(retryRunnable);
    }

    /** Unblocks the day pass switch */
    final void resetDayPassSwitch() {
        // Acts only while the switch is shown; a hidden switch keeps its state.
        if (dayPassSwitchLayout.getVisibility() == View.VISIBLE) {
            dayPassSwitch.setEnabled(true);
            dayPassUpdating = false;
        }
    }

    /**
     * Loads the price for the ticket and updates the fields of the screen.
     * 
     * @param showErrorMessageOnError
     *        true if service access error should be shown to user
     */
    final void loadPrice(final boolean showErrorMessageOnError) {
        // The waiting state comes first, so the old price cannot be bought while the request runs.
        showWaitingState();

        // Counts and class are captured now and compared when the answer arrives, which tells
        // whether the user changed the order in the meantime.
        final int numberOfRegularTickets = ticketOrder
                .countTicketsOfType(PriceType.FULL);
        final int numberOfHalfPriceTickets = ticketOrder
                .countTicketsOfType(PriceType.HALF_PRICE);
        final TicketClass2 ticketClass = ticketOrder
                .getFullPriceTicket().ticketClass;

        Callable<TicketOrderResponse> calculatePriceTask = new Callable<TicketOrderResponse>() {
            @Override
            public TicketOrderResponse call() throws Exception {

                // The registration email is sent only when the user chose to use it; otherwise an
                // empty string is sent.
                String registrationEmail = OrderOverviewActivity.this.preferences
                        .getBoolean("usesRegistrationEmail", false) ? OrderOverviewActivity.this.preferences
                        .getString("registrationEmail", "")
                        : "";

                // Passes false here for a quote, while submitOrder sends the same order with true.
                return TicketsApplication.getInstance().getTicketService()
                        .orderTickets(ticketOrder, false, registrationEmail);
            }
        };

        TaskExecutor.getInstance()
                .submit(calculatePriceTask)
                .addCallback(new DialogResultCallback(this, null) {

                    @Override
                    public boolean handleServiceResult(
                                                       final BaseResponse response,
                                                       final boolean showMessage
                    ) {

                        TicketOrderResponse ticketOrderResponse = (TicketOrderResponse) response;
                        // The notification logic runs only for orders whose start-station ticket
                        // is not validated. showMessage then decides whether the server message is
                        // shown or the holder is hidden.
                        boolean showNotification = !((StartStationTicket) ticketOrder
                                .getFullPriceTicket()).validated;

                        if (showNotification) {
                            if (showMessage) {
                                notificationText.setText(ticketOrderResponse.message);
                                notificationWarningImage.setVisibility(View.VISIBLE);
                                notificationImage.setVisibility(View.GONE);
                                notificationHolder.setVisibility(View.VISIBLE);
                            } else {
                                notificationHolder.setVisibility(View.GONE);
                            }
                        }

                        // The quote is stored even when it is stale, but the screen is redrawn
                        // only when class and counts still match the request. For example, a reply
                        // for 1 regular ticket is not drawn after the user switched to 1 reduced;
                        // the later request's reply draws it instead.
                        priceQuote = ticketOrderResponse;
                        boolean sameTicketClass =
                                ticketClass == ticketOrder.getFullPriceTicket().ticketClass;
                        if (sameTicketClass) {
                            boolean sameNumberRegularTickets = numberOfRegularTickets == ticketOrder
                                    .countTicketsOfType(
                                            PriceType.FULL);
                            boolean sameNumberReducedTickets = numberOfHalfPriceTickets == ticketOrder
                                    .countTicketsOfType(
                                            PriceType.HALF_PRICE);
                            boolean sameNumberTickets = sameNumberRegularTickets
                                    && sameNumberReducedTickets;

                            if (sameNumberTickets) {
                                refreshOverview((List<Route>) null);
                                final AbstractTicket ticket =
                                        OrderOverviewActivity.this.ticketOrder.getFullPriceTicket();

                                // The day pass switch appears only when the intent allowed it and
                                // the ticket is a standard zone ticket.
                                if (OrderOverviewActivity.this.showDayPassSwitch) {
                                    boolean canShowDayPassSwitch =
                                            TicketSections.isStandardZoneTicket(ticket);

                                    if (canShowDayPassSwitch) {
                                        dayPassSwitchLayout.setVisibility(View.VISIBLE);
                                        // The listener keeps the ticket from this result. Turning
                                        // the switch on orders that ticket's day pass version and
                                        // turning it off goes back to the ticket itself, both with
                                        // the same counts.
                                        dayPassSwitch
                                                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                    @Override
                                                    public void onCheckedChanged(
                                                            final CompoundButton buttonView,
                                                            final boolean isDayPass) {
                                                        // Disables the switch until the next rendered price
                                                        // result or an error re-enables it through
                                                        // resetDayPassSwitch.
                                                        if (!dayPassUpdating) {
                                                            dayPassUpdating = true;
                                                            dayPassSwitch.setEnabled(!dayPassUpdating);
                                                            int regularTC =
                                                                    ticketOrder.countTicketsOfType(
                                                                            PriceType.FULL);
                                                            int reducedTC = ticketOrder
                                                                    .countTicketsOfType(
                                                                            PriceType.HALF_PRICE);
                                                            TicketsApplication.getInstance()
                                                                    .getTicketSections();
                                                            AbstractTicket dayPass = TicketSections.toDayPassTicket(ticket);

                                                            ticketOrder =
                                                                    new FullAndHalfPriceTickets(
                                                                            isDayPass ?
                                                                                    dayPass
                                                                                    :
                                                                                    ticket
                                                                    );
                                                            ticketOrder.setRegularTickets(regularTC);
                                                            ticketOrder.setHalfPriceTickets(reducedTC);
                                                            loadPrice(true);
                                                        }
                                                    }
                                                });
                                    }
                                }
                            }
                        }
                        // Returned to DialogResultCallback: true when the order's start-station
                        // ticket is not validated.
                        return showNotification;
                    }

                    @Override
                    public void onError(
                                     final Throwable throwable) {
                        // Uses the same retry path as route failures.
                        if (showErrorMessageOnError) {
                            OrderOverviewActivity.this.showError(null,
                                    getString(R.string.error_getting_price),
                                    throwable);
                        }
                        handleTicketServiceError(throwable);
                    }
                });
    }

    /**
     * Actually submits the order to the ticket server.
     */
    private void submitOrder() {
        // Set before the request so onResume leaves the screen alone; both outcomes below clear
        // it.
        orderInProgress = true;
        Callable<TicketOrderResponse> submitOrderTask = new Callable<TicketOrderResponse>() {
            public TicketOrderResponse call() throws Exception {

                String registrationEmail = preferences
                        .getBoolean("usesRegistrationEmail", false) ? preferences
                        .getString("registrationEmail", "") : "";

                // Passes true to place the order; the quote request in loadPrice passes false.
                return TicketsApplication.getInstance().getTicketService()
                        .orderTickets(ticketOrder, true, registrationEmail);
            }
        };

        TaskExecutor.getInstance().submit(submitOrderTask).addCallback(
                new FutureCallback<TicketOrderResponse>() {
                    @Override
                    public void onSuccess(final TicketOrderResponse ticketOrderResponse) {
                        // Cleared here because the payment steps set it again themselves when they
                        // open the chooser or start paying.
                        orderInProgress = false;
                        priceQuote = ticketOrderResponse;
                        refreshOverview((List<Route>) null);

                        if (priceQuote != null) {// start payment process
                            showWaitingState();

                            // The default alias name is read from encrypted storage and looked up
                            // among the parsed aliases. A missing name or an unknown alias yields
                            // null.
                            Callable<AliasPaymentMethod> paymentAliasTask = new Callable<AliasPaymentMethod>() {
                                @Override
                                public AliasPaymentMethod call() throws Exception {
                                    // get default payment alias
                                    PaymentMethodStorage secureTicketStorage = TicketsApplication
                                            .getInstance().getPaymentMethodStorage();
                                    final Map<String, Object> secureTicketData =
                                            secureTicketStorage.encryptedStorage.getAll();
                                    String defaultAliasName = (String) secureTicketData.get(
                                            "defaultAliasData");

                                    AliasPaymentMethod aliasData = null;
                                    if (defaultAliasName != null) {
                                        aliasData = secureTicketStorage
                                                .parseAliases(secureTicketData).get(defaultAliasName);
                                    }
                                    return aliasData;
                                }
                            };

                            TaskExecutor.getInstance().submit(paymentAliasTask)
                                    .addCallback(new ResultCallback(OrderOverviewActivity.this) {
                                        @Override
                                        public void onResult(
                                                      final Object responseData
                                        ) {
                                            AliasPaymentMethod aliasData =
                                                    (AliasPaymentMethod) responseData;
                                            continueWithAlias(aliasData);
                                        }

                                        @Override
                                        public void onError(
                                                      final Throwable throwable) {
                                            // A failed alias read does not stop the purchase; it
                                            // continues as if no alias were stored.
                                            continueWithAlias(null);
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onFailure(final Throwable throwable) {
                        orderInProgress = false;
                        OrderOverviewActivity.this.showError(null,
                                getString(R.string.error_making_order),
                                throwable);
                        refreshOverview((List<Route>) null);
                    }
                });
    }

    /**
     * Picks the payment path. A default alias without the always-prompt setting goes straight to
     * confirmation, and stored aliases without a usable default open the chooser. With no aliases
     * at all, payment starts with no alias.
     */
    private void continueWithAlias(final AliasPaymentMethod aliasData) {
        if (aliasData != null
                && !TicketsApplication.getInstance().getPaymentMethodStorage().isAlwaysPrompt()) {
            confirmPaymentAndPay(aliasData);
        } else if (TicketsApplication.getInstance().getPaymentMethodStorage().hasAliases()) {
            // Set before the chooser opens so onResume skips refreshing; onActivityResult clears
            // it if the chooser does not return RESULT_OK.
            orderInProgress = true;
            startActivityForResult(
                    new Intent(this, PaymentChooserActivity.class),
                    235
            );
        } else {
            placeOrder(null);
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public final void onPaymentMethodSelected(final String orderId,
                                              final AliasPaymentMethod aliasData
    ) {
        // A null alias skips storing and the station reset; the screen then only navigates.
        if (aliasData != null) {
            try {
                // The station cache and stationPickedByHand are reset only for non-multi-ride
                // tickets.
                // Failing to store the alias only shows a toast, and navigation still goes ahead.
                if (!isMultiRide()) {
                    TicketsApplication.getInstance().stationCache = null;
                    TicketsApplication.getInstance().stationPickedByHand = false;
                }
                TicketsApplication.getInstance().getPaymentMethodStorage()
                        .saveAlias(aliasData);
            } catch (StorageException e) {
                DialogUtils.showToast((Context) this,
                        getString(R.string.error_storing_alias));
            }
        }

        // The order id is passed under a key chosen by ticket kind, messages are turned off, and
        // screens above the main one are cleared.
        final Intent intent = new Intent(this, MainActivity.class);

        if (isMultiRide()) {
            intent.putExtra("startMfkActivity", orderId);
        } else {
            intent.putExtra("startTicketsActivity", orderId);
        }
        intent.putExtra("showMessages", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public final void onVerified(final String errorMessage,
                                 final boolean technicalError
    ) {
        // Any verification failure ends the purchase, hides the progress view and shows the
        // generic failed title and message.
        orderInProgress = false;
        showProgress(false);

        String title = getString(R.string.transaction_failed_title);
        String message = getString(R.string.transaction_failed_message);

        DialogUtils.showMessage(this, title, message);

        // Re-rendering restores the buy button from the current quote.
        refreshOverview((List<Route>) null);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public final void onCancel() {
        // Cancelling payment ends the purchase and puts the buy button back.
        orderInProgress = false;
        showProgress(false);
        refreshOverview((List<Route>) null);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void onBackPressed() {
        // Restarts the screen from its launching intent with CLEAR_TOP instead of closing it. The
        // flag is reset first, so a second back press leaves the screen.
        if (viaRouteChosen) {
            viaRouteChosen = false;
            final Intent intent = getIntent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }

    private void showWaitingState() {
        // Disables the button and shows its loading state; refreshOverview or
        // handleTicketServiceError later set the text and state again.
        this.buyButton.setText(R.string.please_wait);
        this.buyButton.setEnabled(false);
        this.buyButton.setLoading(true);
    }

    private void setBuyHolderVisible(final boolean visible) {
        this.buyButtonHolder.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void hideWaitingState() {
        // Stops only the loading indicator; the caller sets the text and enabled state.
        this.buyButton.setLoading(false);
    }

    /**
     * Checks if a multi ride ticket is bought.
     * 
     * @return true if a multi ride ticket is bought
     */
    public final boolean isMultiRide() {
        // Multi-ride means a start-station ticket with returnJourney set.
        AbstractTicket ticket = this.ticketOrder.getFullPriceTicket();
        return ((ticket instanceof StartStationTicket) && ((StartStationTicket) ticket).returnJourney);
    }

    /**
     * @return true if a connecting ticket is bought
     */
    public final boolean isConnectingTicket() {
        // Connecting here means a start-station ticket with validated set, separate from the
        // ConnectingTicket class checked in onCreate.
        AbstractTicket ticket = this.ticketOrder.getFullPriceTicket();
        return ((ticket instanceof StartStationTicket) && ((StartStationTicket) ticket).validated);
    }
}
