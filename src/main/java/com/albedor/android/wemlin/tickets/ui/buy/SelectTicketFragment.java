/*
 * Builds the ticket selection hub screen. onCreate starts location tracking, and onCreateView maps
 * the first three "home" tile configurations onto three buttons, picks the multi-ride enabled or
 * disabled button row, and wires every button. onResume asks for the nearest station, refreshes
 * the content immediately, and loads the ticket offer that drives the special ticket button.
 * Location results, station picks and nearest-station lookups all end in refreshContent, which
 * re-evaluates the payment notice, button enablement, favorites, the center tile, the online
 * config and expired cards. The fields selectedRoute and baselMainStation are filled
 * asynchronously and read by the button updaters and by the helper callbacks in this package.
 */
package com.albedor.android.wemlin.tickets.ui.buy;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.util.concurrent.FutureCallback;
import com.albedor.android.girders.core.async.task.TaskExecutor;
import com.albedor.android.girders.core.network.http.error.HttpFailureException;
import com.albedor.android.girders.core.util.KeyboardUtils;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.payment.alias.AliasPaymentMethod;
import com.albedor.android.wemlin.tickets.service.payment.alias.CreditCardAlias;
import com.albedor.android.wemlin.tickets.service.rest.response.TicketOfferResponse;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;
import com.albedor.android.wemlin.tickets.service.storage.PaymentMethodStorage;
import com.albedor.android.wemlin.tickets.service.storage.TileConfiguration;
import com.albedor.android.wemlin.tickets.service.storage.TileConfigurationStore;
import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.ticket.TicketClass2;
import com.albedor.android.wemlin.tickets.service.order.EndStationTicket;
import com.albedor.android.wemlin.tickets.ui.base.FragmentHost;
import com.albedor.android.wemlin.tickets.ui.base.OnlineConfigLoader;
import com.albedor.android.wemlin.tickets.ui.base.RedirectingFragment;
import com.albedor.android.wemlin.tickets.ui.base.StartStationController;
import com.albedor.android.wemlin.tickets.ui.base.StationAwareActivity;
import com.albedor.android.wemlin.tickets.ui.base.callback.LoggingCallback;
import com.albedor.android.wemlin.tickets.ui.base.callback.ResultCallback;
import com.albedor.android.wemlin.tickets.ui.buy.favorite.FavoritesFlowManager;
import com.albedor.android.wemlin.tickets.ui.buy.favorite.FavoritesPresenter;
import com.albedor.android.wemlin.tickets.ui.buy.favorite.OnFavoriteStoredListener;
import com.albedor.android.wemlin.tickets.ui.location.LocationServiceListener;
import com.albedor.android.wemlin.tickets.ui.home.MainActivity;
import com.albedor.android.wemlin.tickets.ui.onboarding.OnboardingActivity;
import com.albedor.android.wemlin.tickets.ui.settings.payment.PaymentSettingsActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Displays a screen that contains multiple buttons for each possible ticket configuration. This fragment has the role of a hub for different ticket options and Favorites.
 * 
 */
public final class SelectTicketFragment extends RedirectingFragment implements LocationServiceListener, FragmentHost {

  private static final String TAG = "SelectTicketFragment";

  /**
   * Configurations read once in onCreateView; elements 0, 1 and 2 back the short-trip, one-zone
   * and to-center buttons, addressed 1-based through tileConfigAt.
   */
  private List<TileConfiguration> tileConfigs;

  /**
   * Shows either the missing-payment-method notice or the expired-card notice; a click anywhere on
   * it opens the payment settings.
   */
  private ViewGroup notificationHolder;

  private Button shortTripButton;
  private Button oneZoneButton;
  private Button toCenterButton;
  /**
   * Enabled or disabled as a group through KeyboardUtils, depending on whether a station is
   * cached.
   */
  private ViewGroup buttonHolder;

  private ViewGroup multiRideEnabledRow;
  private ViewGroup specialTicketRow;

  private ViewGroup multiRideDisabledRow;
  private Button searchStationButton;
  private Button otherTicketsButton;
  private Button multiRideCardButton;
  /**
   * Lives in specialTicketRow when multi-ride cards are enabled, otherwise in the disabled row.
   */
  private Button specialTicketsButton;

  /**
   * Stays null unless the "favorites" tile count is above zero, so each use checks for null.
   */
  private FavoritesPresenter favouritesSection;
  /**
   * Package-private so MainStationErrorHandler can load the default ticket through it.
   */
  FavoritesFlowManager favoritesFlowManager = TicketsApplication.getInstance().getFavoritesFlowManager();

  /**
   * Static, so the flag is shared by every instance in the process, and nothing here resets it:
   * the location dialog is offered at most once.
   */
  private static boolean locationDialogShown = false;

  private OnlineConfigLoader onlineConfigLoader;

  /**
   * Null until a background load succeeds; updateCenterButton compares its zone with the cached
   * station's zone.
   */
  private Station2 baselMainStation;

  private TextView scheduleLinkTextView;

  /**
   * Written by RouteLoadCallback; it supplies the end station and label for the special ticket
   * button.
   */
  TicketOfferResponse selectedRoute;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registers this fragment as the LocationServiceListener before any view exists; results
    // arrive in onLocationFound and onLocationStopped.
    TicketsApplication.getInstance().getStartStationController().startLocationService(getActivity(), SelectTicketFragment.this);
    // Created here because refreshContent, first reached from onResume, uses it.
    onlineConfigLoader = new OnlineConfigLoader(SelectTicketFragment.this);
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.fragment_select_ticket, container, false);

    notificationHolder = (ViewGroup) rootView.findViewById(R.id.notificationHolder);
    notificationHolder.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(final View v) {
        Intent intent = new Intent(SelectTicketFragment.this.getActivity(), PaymentSettingsActivity.class);
        startActivity(intent);
      }
    });

    // The favorites area stays hidden, and favouritesSection stays null, when no favorite tiles
    // are configured.
    if (TicketsApplication.getInstance().getTileConfigurations().getTileCount("favorites") > 0) {
      rootView.findViewById(R.id.favouritesSection).setVisibility(View.VISIBLE);
      ViewGroup favouritesContainer = (ViewGroup) rootView.findViewById(R.id.favouritesContainer);
      favouritesSection = new FavoritesPresenter(this, favouritesContainer, new OnFavoriteStoredListener() {

        @Override
        public void onFavoriteStored(final TileConfiguration theFavourite) {
        }
      });
      favouritesSection.showFavorites(FavoritesPresenter.getFavoriteTileConfigs());
    }

    shortTripButton = (Button) rootView.findViewById(R.id.select_ticket_short_trip_button);
    shortTripButton.setOnClickListener(tileClickListener);
    oneZoneButton = (Button) rootView.findViewById(R.id.select_ticket_one_zone_button);
    oneZoneButton.setOnClickListener(tileClickListener);
    toCenterButton = (Button) rootView.findViewById(R.id.select_ticket_to_center_button);
    toCenterButton.setOnClickListener(tileClickListener);

    tileConfigs = TicketsApplication.getInstance().getTileConfigurations().getTileConfigurations("home");

    // i is the 1-based position of each configuration: the first labels the short-trip button, the
    // second the one-zone button and the third the to-center button. With fewer than three
    // configurations, the remaining buttons keep their layout text.
    int i = 0;
    for (TileConfiguration tileConfiguration : tileConfigs) {
      i++;
      Button button = null;
      switch (i) {
      case 1:
        button = shortTripButton;
        break;
      case 2:
        button = oneZoneButton;
        break;
      case 3:
        button = toCenterButton;
        break;
      }
      button.setText(tileConfiguration.label);
    }

    // Loads the main station off the UI thread so updateCenterButton can later compare zones; a
    // failure is only logged and leaves baselMainStation null.
    TaskExecutor.getInstance().submit(new Callable<Station2>() {
      @Override
      public Station2 call() throws Exception {
        return TicketsApplication.getInstance().getStationList().mainStation;
      }
    }).addCallback(new LoggingCallback<Station2>(TAG) {
      @Override
      public void onSuccess(final Station2 station) {
        baselMainStation = station;
      }

      @Override
      public void onError(final Throwable throwable) {
        Log.e(TAG, "Could not load basel main station.", throwable);
      };
    });

    buttonHolder = (ViewGroup) rootView.findViewById(R.id.select_ticket_button_holder);
    multiRideEnabledRow = (ViewGroup) rootView.findViewById(R.id.select_ticket_button_holder_row_multi_ride_card_enabled);
    specialTicketRow = (ViewGroup) rootView.findViewById(R.id.select_ticket_button_holder_row_multi_ride_card_enabled_special_ticket);
    multiRideDisabledRow = (ViewGroup) rootView.findViewById(R.id.select_ticket_button_holder_row_multi_ride_card_disabled);

    // Hidden until updateSpecialTicketButton finds a valid end station for the selected route.
    specialTicketRow.setVisibility(View.GONE);

    if (TicketsApplication.getInstance().isMultiRideCardEnabled()) {
      multiRideEnabledRow.setVisibility(View.VISIBLE);
      multiRideDisabledRow.setVisibility(View.GONE);

      // When multi-ride cards are enabled, the search and other-tickets buttons come from the
      // enabled row, while the special tickets button comes from its own row.
      searchStationButton = (Button) multiRideEnabledRow.findViewById(R.id.select_ticket_search_station_button);
      otherTicketsButton = (Button) multiRideEnabledRow.findViewById(R.id.select_ticket_other_tickets_button);

      specialTicketsButton = (Button) specialTicketRow.findViewById(R.id.select_ticket_special_tickets_button);

      multiRideCardButton = (Button) rootView.findViewById(R.id.select_ticket_multi_ride_card_button);
      multiRideCardButton.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(final View v) {
          Intent intent = new Intent(SelectTicketFragment.this.getActivity(), AllMultiRideCardTicketsActivity.class);
          startActivity(intent);
        }
      });
    } else {
      // In this branch multiRideCardButton is never assigned and stays null, which is why later
      // code checks it before use.
      multiRideDisabledRow.setVisibility(View.VISIBLE);
      multiRideEnabledRow.setVisibility(View.GONE);

      searchStationButton = (Button) multiRideDisabledRow.findViewById(R.id.select_ticket_search_station_button);
      otherTicketsButton = (Button) multiRideDisabledRow.findViewById(R.id.select_ticket_other_tickets_button);
      specialTicketsButton = (Button) multiRideDisabledRow.findViewById(R.id.select_ticket_special_tickets_button);
    }

    searchStationButton.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(final View v) {
        StartStationController stationSelectionChangeManager = TicketsApplication.getInstance().getStartStationController();
        stationSelectionChangeManager.openStationPicker(SelectTicketFragment.this, true);
      }
    });

    // With no tickets, the button becomes INVISIBLE (its space is kept) and gets no click
    // listener.
    if (TicketsApplication.getInstance().getTicketSections().getAllTickets().size() == 0) {
      otherTicketsButton.setVisibility(View.INVISIBLE);
    } else {
      otherTicketsButton.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(final View v) {
          Intent intent = new Intent(SelectTicketFragment.this.getActivity(), AllTicketsActivity.class);
          startActivity(intent);
        }
      });
    }

    specialTicketsButton.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(final View v) {
        // The host must be a StationAwareActivity; when it is gone or finishing, an empty list is
        // used, so no end station can be resolved.
        StationAwareActivity activity = (StationAwareActivity) SelectTicketFragment.this.getActivity();
        List<Station2> stations = (activity == null || activity.isFinishing()) ? new ArrayList<Station2>(0) : activity.loadStations();
        if (stations != null) {
          Station2 startStation = TicketsApplication.getInstance().stationCache;
          Station2 endStation = null;
          if (selectedRoute != null) {
            if (selectedRoute.endStation != null) {
              // The route stores its end station as an id, which is resolved against the loaded
              // station list.
              endStation = TicketsApplication.getInstance().getStationFinder().findById(stations, selectedRoute.endStation);
            }
          }
          // An order starts only when both the cached start station and the resolved end station
          // exist; otherwise the click does nothing.
          if (startStation != null && endStation != null) {
            EndStationTicket orderTicketWithEndStation = new EndStationTicket(TicketClass2.SECOND, PriceType.FULL, true, endStation);
            favoritesFlowManager.startOrder(SelectTicketFragment.this.getActivity(), orderTicketWithEndStation, false, false);
          }
        }
      }
    });

    // All station-dependent buttons start disabled until refreshContent sees a cached station; the
    // multi-ride card button is re-enabled so it stays usable without one.
    KeyboardUtils.setEnabled(buttonHolder, false);
    if (multiRideCardButton != null) {
      multiRideCardButton.setEnabled(true);
    }

    scheduleLinkTextView = (TextView) rootView.findViewById(R.id.linkToScheduleAppTextView);
    TicketsApplication.getInstance().getStartStationController().bindStationButtons(this, rootView);

    return rootView;
  }

  /**
   * Shared by the three tile buttons only. It maps the clicked id to the 1-based tile position;
   * for example, the to-center button gives 3, which tileConfigAt turns into tileConfigs.get(2).
   * The same position is passed with the "home" section to the flow manager.
   */
  private OnClickListener tileClickListener = new OnClickListener() {

    @Override
    public void onClick(final View v) {
      int i = 0;
      int id = v.getId();
      if (id == R.id.select_ticket_short_trip_button) {
        i = 1;
      } else if (id == R.id.select_ticket_one_zone_button) {
        i = 2;
      } else if (id == R.id.select_ticket_to_center_button) {
        i = 3;
      }

      TileConfiguration t = tileConfigAt(i);
      favoritesFlowManager.onFavoriteTileClicked(getActivity(), t, "home", i, TicketsApplication.getInstance().getTicketSections().isEnabled());
    }
  };

  /**
   * Converts a 1-based tile position to a list index, so index 1 reads element 0. An index past
   * the list size throws IndexOutOfBoundsException.
   */
  private TileConfiguration tileConfigAt(final int index) {
    return tileConfigs.get(index - 1);
  }

  /**
   * Only RESULT_OK results with an attached activity are handled. Request 345 with data is passed
   * to the start station controller, which calls refreshContent afterwards. Request 589 orders a
   * ticket to the returned end station. Any other code is offered to the favorites section, if it
   * exists.
   */
  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK) {
      FragmentActivity activity = getActivity();
      if (activity != null) {
        if (requestCode == 345 && data != null) {
          StartStationController stationSelectionChangeController = TicketsApplication.getInstance().getStartStationController();
          stationSelectionChangeController.handleSelectedStation(this, data, new Runnable() {
            @Override
            public void run() {
              refreshContent();
            }
          });
        } else if (requestCode == 589) {
          // The picked end station is expected as a Serializable Station2 under "result_station".
          Station2 selectedEndStation = (Station2) data.getSerializableExtra("result_station");
          EndStationTicket orderTicketWithEndStation = new EndStationTicket(TicketClass2.SECOND, PriceType.FULL, false, selectedEndStation);
          FavoritesFlowManager.startOrder(activity, orderTicketWithEndStation, true, true);
        } else if (favouritesSection != null && favouritesSection.handleResult(requestCode, resultCode, data)) {
          // Nothing to do
        }
      }
    }
  }

  /**
   * The order of steps matters. A nearest-station request is started, whose callback refreshes
   * again later. The content is then refreshed at once from the current cache, and the special
   * ticket button is redrawn from the current route before a fresh ticket offer is loaded in the
   * background.
   */
  @Override
  public void onResume() {
    super.onResume();
    StartStationController stationSelectionChangeController = TicketsApplication.getInstance().getStartStationController();
    stationSelectionChangeController.requestNearestStation(this, stationChangeCallback);
    stationSelectionChangeController.updateStationView(getActivity(), getView());
    refreshContent();
    updateSpecialTicketButton();

    TaskExecutor.getInstance().submit(new ConfigLoadCallable(this)).addCallback(new RouteLoadCallback(this, getActivity()));

    // The cast requires the fragment to be hosted in MainActivity.
    MainActivity activity = (MainActivity) getActivity();
    // Onboarding opens only when it is enabled and the "hasSeenOnBoarding" preference is still
    // false; this check runs on every resume.
    if (TicketsApplication.getInstance().getOnboardingState().onboardingEnabled && !TicketsApplication.getInstance().preferences.getBoolean("hasSeenOnBoarding", false)) {
      Intent intent = new Intent(activity, OnboardingActivity.class);
      activity.startActivity(intent);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Pairs with the start in onCreate; location updates stop while the fragment is paused.
    TicketsApplication.getInstance().getStartStationController().stopLocationService();
  }

  @Override
  public void onLocationFound(final Location location) {
    StartStationController stationSelectionChangeController = TicketsApplication.getInstance().getStartStationController();
    // The lookup result goes to stationChangeCallback, which refreshes the content.
    stationSelectionChangeController.findNearestStation(this, location, stationChangeCallback);

  }

  private void refreshContent() {
    FragmentActivity activity = getActivity();
    // getString and the view updates below need a live activity, so a detached or finishing
    // fragment skips the whole refresh.
    if (activity == null || activity.isFinishing()) {
      // activity is not available anymore, nothing to do in this method
      return;
    }

    // No stored alias shows the registration notice with the call to action underlined through
    // Html.fromHtml. The expired-card check further down may later show the holder with different
    // text.
    if (!TicketsApplication.getInstance().getPaymentMethodStorage().hasAliases()) {
      TextView notificationTextView = (TextView) notificationHolder.findViewById(R.id.notificationText);

      Spanned spannedText = Html.fromHtml(getString(R.string.not_yet_registered_payment_method_notification) + " <u>" + getString(R.string.register_payment_method) + "</u>.");
      notificationTextView.setText(spannedText);

      notificationHolder.setVisibility(View.VISIBLE);
    } else {
      notificationHolder.setVisibility(View.GONE);
    }

    // Captured as final for the asynchronous callback below, so that callback works with the
    // station cached at this moment.
    final Station2 stationCache = TicketsApplication.getInstance().stationCache;
    if (stationCache != null) {
      KeyboardUtils.setEnabled(buttonHolder, true);
    } else {
      KeyboardUtils.setEnabled(buttonHolder, false);
      if (multiRideCardButton != null) {
        multiRideCardButton.setEnabled(true);
      }
    }

    if (favouritesSection != null) {
      favouritesSection.showFavorites(FavoritesPresenter.getFavoriteTileConfigs());
    }

    // The center tile is handled in one of two ways. With at least three "home" configurations,
    // the third one is resolved in the background and MainStationErrorHandler covers a
    // StationException. Otherwise the button is relabelled from the main station, which is loaded
    // first if needed.
    TileConfiguration currentItemTileConfig = null;
    TileConfigurationStore tileConfigurationStore = TicketsApplication.getInstance().getTileConfigurationStore();
    List<TileConfiguration> tileConfigurations = tileConfigurationStore.getTileConfigurations("home");
    if (tileConfigurations.size() >= 3) {
      currentItemTileConfig = tileConfigurations.get(2);
    }
    if (currentItemTileConfig == null) {
      if (baselMainStation != null) {
        updateCenterButton(stationCache);
      } else {
        // Main station not loaded yet: fetch it, store it, then relabel; a failure is only logged
        // and the label is left as it is.
        TaskExecutor.getInstance().submit(new Callable<Station2>() {
          @Override
          public Station2 call() throws Exception {
            return TicketsApplication.getInstance().getStationList().mainStation;
          }
        }).addCallback(new FutureCallback<Station2>() {
          @Override
          public void onSuccess(final Station2 result) {
            baselMainStation = result;
            updateCenterButton(stationCache);
          }

          @Override
          public void onFailure(final Throwable error) {
            Log.e(TAG, "Error getting Basel main station", error);
          }

        });
      }
    } else {
      TileConfiguration tileConfiguration = tileConfigAt(3);
      // The resolved ticket itself is discarded by MainStationErrorHandler; only a
      // StationException changes the screen.
      TaskExecutor.getInstance().submit(new TileTicketsLoader(this, tileConfiguration)).addCallback(new MainStationErrorHandler(this, TAG));
    }

    try {
      // An HttpFailureException is caught and logged so the expired-card check below still runs.
      onlineConfigLoader.load(TicketsApplication.getInstance().getOnlineConfig());
    } catch (HttpFailureException e) {
      Log.e(TAG, "Error initializing the OnlineConfgiration service", e);
    }

    // Collects stored payment aliases whose expiry is before the current date. It reads the
    // "aliasesData" map straight from encrypted storage with an unchecked cast, and returns an
    // empty list when that entry is absent.
    TaskExecutor.getInstance().submit(new Callable<List<AliasPaymentMethod>>() {

      @Override
      public List<AliasPaymentMethod> call() throws Exception {
        PaymentMethodStorage storage = TicketsApplication.getInstance().getPaymentMethodStorage();
        List<AliasPaymentMethod> expiredCards = new ArrayList<AliasPaymentMethod>(1);
        Map<String, AliasPaymentMethod> aliasesDataTmp = (Map<String, AliasPaymentMethod>) storage.encryptedStorage.getAll().get("aliasesData");
        if (aliasesDataTmp != null) {
          for (AliasPaymentMethod alias : aliasesDataTmp.values()) {
            if (PaymentMethodStorage.isExpired(alias, new Date())) {
              expiredCards.add(alias);
            }
          }
        }
        return expiredCards;
      }
    }).addCallback(new ResultCallback<List<AliasPaymentMethod>>(getActivity()) {

      // Replaces any earlier notice text. Two or more cards are joined with ", " (for example, two
      // masked numbers become "first, second"); exactly one uses the single-card message. Each
      // alias is cast to CreditCardAlias to read its masked number.
      @Override
      public void onResult(final List<AliasPaymentMethod> expiredCards) {
        if (expiredCards != null && !expiredCards.isEmpty()) {
          notificationHolder.setVisibility(View.VISIBLE);
          TextView notificationTextView = (TextView) notificationHolder.findViewById(R.id.notificationText);
          if (expiredCards.size() > 1) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < expiredCards.size(); i++) {
              builder.append(((CreditCardAlias) expiredCards.get(i)).maskedCardNumber);
              if (i != expiredCards.size() - 1) {
                builder.append(", ");
              }
            }
            notificationTextView.setText(getString(R.string.expired_card_message_multiple, builder.toString()));
          } else {
            CreditCardAlias card = (CreditCardAlias) expiredCards.get(0);
            notificationTextView.setText(getString(R.string.expired_card_message, card.maskedCardNumber));
          }
        }
      }

      // A failed expiry check leaves the notification as it is.
      @Override
      public void onError(final Throwable error) {
      }

    });
  }

  /**
   * Success and failure both refresh, so buttons and notices are re-evaluated even when the
   * nearest-station lookup fails.
   */
  private FutureCallback<Station2> stationChangeCallback = new LoggingCallback<Station2>() {

    @Override
    public void onSuccess(final Station2 result) {
      refreshContent();
    }

    @Override
    public void onError(final Throwable error) {
      refreshContent();
    }
  };

  /**
   * Package-private so MainStationErrorHandler can call it. The station counts as within the
   * center only when both stations and the cached zone are non-null and the zones are equal. The
   * text changes only when the third tile is a default WITH_STATION tile; for example, matching
   * zones give within_center, and any other case gives to_center.
   */
  void updateCenterButton(final Station2 stationCache) {
    boolean currentStationInBasel = (stationCache != null && baselMainStation != null && stationCache.zone != null && stationCache.zone.equals(baselMainStation.zone));
    TileConfiguration currentItemTileConfig = tileConfigAt(3);
    if (currentItemTileConfig.tileType.equals(TileConfiguration.TileType.WITH_STATION) && currentItemTileConfig.isDefault) {
      if (currentStationInBasel) {
        toCenterButton.setText(R.string.within_center);
      } else {
        toCenterButton.setText(R.string.to_center);
      }
    }
  }

  /**
   * Shows the button only when the route has a non-empty end station id and name and that id is
   * found among the host's stations. The name and id are copied into finals before the background
   * load, so later changes to selectedRoute don't affect this run. Called from onResume and
   * RouteLoadCallback.
   */
  final void updateSpecialTicketButton() {
    if (selectedRoute != null && !TextUtils.isEmpty(selectedRoute.endStation) && !TextUtils.isEmpty(selectedRoute.name)) {
      final String name = selectedRoute.name;
      final String endStationId = selectedRoute.endStation;
      TaskExecutor.getInstance().submit(new Callable<List<Station2>>() {

        @Override
        public List<Station2> call() throws Exception {
          StationAwareActivity activity = (StationAwareActivity) SelectTicketFragment.this.getActivity();
          return (activity == null || activity.isFinishing()) ? new ArrayList<Station2>(0) : activity.loadStations();
        }
      }).addCallback(new ResultCallback<List<Station2>>(getActivity()) {

        @Override
        public void onResult(final List<Station2> stations) {
          Station2 endStation = (stations != null) ? TicketsApplication.getInstance().getStationFinder().findById(stations, endStationId) : null;
          boolean endStationIsValid = (endStation != null);
          if (endStationIsValid) {
            specialTicketsButton.setText(name);
          }

          setSpecialTicketVisible(endStationIsValid);
        }

        @Override
        public void onError(final Throwable error) {
          Log.e(TAG, "Failed to get stations.", error);
          setSpecialTicketVisible(false);
        }
      });
    } else {
      setSpecialTicketVisible(false);
    }
  }

  /**
   * When multi-ride cards are enabled, the button sits in its own row, so that row is shown or
   * removed (GONE) as well. The button itself only turns INVISIBLE, keeping its place in the
   * shared row.
   */
  private void setSpecialTicketVisible(final boolean visible) {
    if (TicketsApplication.getInstance().isMultiRideCardEnabled()) {
      specialTicketRow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    specialTicketsButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }

  /**
   * The flag is set before the dialog is built, so a failed show is not retried; a
   * RuntimeException from building or showing is logged instead of propagating. The positive
   * button opens the system location settings.
   */
  @Override
  public void onLocationStopped() {
    if (!locationDialogShown) {
      FragmentActivity activity = getActivity();
      if (activity != null) {
        try {
          locationDialogShown = true;
          new AlertDialog.Builder(activity).setTitle(getString(R.string.location_services_are_disabled)).setMessage(getString(R.string.please_enable_location_services))
              .setPositiveButton(getString(R.string.settings), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                  Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                  startActivity(callGPSSettingIntent);
                }
              }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(final DialogInterface dialogInterface, final int i) {
                  dialogInterface.dismiss();
                }
              }).show();
        } catch (RuntimeException e) {
          Log.e(TAG, "Error showing message", e);
        }
      }
    }
  }

  /**
   * Supplies the schedule link view to FragmentHost users; it is null until onCreateView has run.
   */
  @Override
  public TextView getTextView() {
    return scheduleLinkTextView;
  }
}
