package com.albedor.android.wemlin.tickets.ui.buy.favorite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.albedor.android.girders.core.io.storage.secure.StorageException;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.order.AbstractTicket;
import com.albedor.android.wemlin.tickets.service.order.EndStationTicket;
import com.albedor.android.wemlin.tickets.service.order.FullAndHalfPriceTickets;
import com.albedor.android.wemlin.tickets.service.order.StartStationTicket;
import com.albedor.android.wemlin.tickets.service.order.ZoneTicket;
import com.albedor.android.wemlin.tickets.service.storage.TileConfiguration;
import com.albedor.android.wemlin.tickets.service.storage.TileConfiguration.TileType;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;
import com.albedor.android.wemlin.tickets.service.station.base.StationException;
import com.albedor.android.wemlin.tickets.service.ticket.NumberOfZonesTicket;
import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.ticket.TicketClass2;
import com.albedor.android.wemlin.tickets.ui.ticketdescription.TileConfigurations;
import com.albedor.android.wemlin.tickets.ui.util.SoftInputFocusListener;
import com.albedor.android.wemlin.tickets.ui.util.DialogUtils;
import com.albedor.android.wemlin.tickets.ui.util.DialogUtils.InputListener;
import com.albedor.android.wemlin.tickets.ui.util.NewlineLimitFilter;
import com.albedor.android.wemlin.tickets.ui.util.InputClickListener;
import com.albedor.android.wemlin.tickets.ui.buy.OrderOverviewActivity;
import com.albedor.android.wemlin.tickets.ui.buy.station.StationsActivity;
import com.albedor.android.wemlin.tickets.ui.settings.SelectFavoriteTicketActivity;
import com.google.common.base.Preconditions;

/**
 * Manager for the customer path through the ticket purchase flow.
 * 
 */
public final class FavoritesFlowManager {

  /**
   * Upper bound for favourite labels, applied both to the prefilled default label and to typed
   * input.
   */
  private static final int MAX_LABEL_SIZE = 100;

  static final String LOG_TAG = "FavoritesFlowManager";

  /**
   * Shows a label edit dialog.
   * 
   * @param activity the activity showing the dialog
   * @param tileSection the section of the tile configuration to save
   * @param tileIndex the index of the tile configuration to save
   * @param ticket the ticket to save in the tile configuration
   * @param textWatcher a text change listener to call. May be null
   * @param onFavoriteStoredListener a callback listener that will be notified when the favourite
   *        has been stored
   */
  public void showEditFavoriteDialog(final Activity activity, final String tileSection,
      final int tileIndex, final AbstractTicket ticket, TextWatcher textWatcher,
      final OnFavoriteStoredListener onFavoriteStoredListener) {
    // Checked up front because the ticket is used again in the input listener once the dialog is
    // confirmed.
    Preconditions.checkNotNull(ticket);
    String defaultLabel = TicketsApplication.getInstance().getTicketDescriptions()
        .getDescription(ticket);

    String title = activity.getString(R.string.label_your_favorite_title);
    String success = activity.getString(R.string.apply_changes);
    // Runs when the dialog is confirmed and stores the ticket under the entered or default label.
    InputListener inputListener = new InputListener() {

      @Override
      public void onInput(String defaultLabel, String text) {
        // If the text is empty, use the default label
        final String label = TextUtils.isEmpty(text) ? defaultLabel : text;
        String descriptiveName = ticket.describe();
        // Only end station tickets are stored as station tiles; every other ticket type becomes a
        // ticket tile.
        TileType tileType = ticket instanceof EndStationTicket ? TileType.WITH_STATION
            : TileType.WITH_TICKET;
        TileConfiguration tileConfiguration = new TileConfiguration(descriptiveName, label, false,
            tileType);
        try {
          TicketsApplication.getInstance().getTileConfigurationStore()
              .setTileConfiguration(tileSection, tileIndex, tileConfiguration);
        } catch (StorageException e) {
          Log.e(LOG_TAG, "Error saving tile configuration");
          DialogUtils.showMessage(activity, null, "Error saving favorite");
          return;
        }
        onFavoriteStoredListener.onFavoriteStored(tileConfiguration);
      }
    };
    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(title);

    final View content = activity.getLayoutInflater().inflate(R.layout.dialog_input_text, null);

    final EditText text = (EditText) content.findViewById(R.id.editText);
    // The text colour is forced to white only below API level 11 (Honeycomb).
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      text.setTextColor(Color.WHITE);
    }
    String labelString = defaultLabel;
    // The prefill is cut here because the length filter is set afterwards and does not shorten
    // text already present. Example: a 130-character default label is shown as its first 100
    // characters, while the hint keeps the full label.
    if (labelString != null && labelString.length() > MAX_LABEL_SIZE) {
      labelString = labelString.substring(0, MAX_LABEL_SIZE);
    }
    text.setText(labelString);
    text.setHint(defaultLabel);
    // Places the cursor after the prefilled label.
    text.setSelection(text.getText().length());
    text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_LABEL_SIZE),
        new NewlineLimitFilter() });

    if (textWatcher != null) {
      text.addTextChangedListener(textWatcher);
    }
    builder.setView(content);
    builder.setPositiveButton(success, new InputClickListener(text, inputListener, labelString));
    builder.setOnCancelListener(null);
    builder.setCancelable(true);

    final AlertDialog dialog = builder.create();

    // The "additional focus handler"
    final View.OnFocusChangeListener focusListener = new SoftInputFocusListener(dialog);
    text.setOnFocusChangeListener(focusListener);
    dialog.show();
  }

  /**
   * Reads the tile index from an activity result.
   * 
   * @param data the result intent
   * @return the tile index, always greater than 0
   */
  public static int getTileIndex(final Intent data) {
    // A missing extra yields 0, which is rejected along with negative values, so valid tile
    // indexes start at 1.
    final int tileIndex = data.getIntExtra("tileIndex", 0);
    if (tileIndex <= 0) {
      throw new RuntimeException("Invalid tile index returned on onActivityResult");
    }
    return tileIndex;
  }

  /**
   * Retrieves a ticket from the intent result depending on whether a station was selected
   * 
   * @param data the result intent
   * @return an end station ticket for a selected station, else the selected favourite ticket
   */
  public static AbstractTicket getTicketFromResult(final Intent data) {
    // A selected station takes precedence and becomes a second class, full price end station
    // ticket. Without either extra the result is null.
    final Station2 selectedStation = (Station2) data.getSerializableExtra("result_station");
    AbstractTicket ticket;
    if (selectedStation != null) {
      ticket = new EndStationTicket(TicketClass2.SECOND, PriceType.FULL, false, selectedStation);
    } else {
      ticket = (AbstractTicket) data.getSerializableExtra("favoriteTicket");
    }
    return ticket;
  }

  /**
   * Starts an order for a clicked tile. Nothing happens without a cached start station. If the
   * tile's station cannot be resolved, the tile's default ticket is used, and a message is shown
   * when no ticket can be built.
   */
  public void onFavoriteTileClicked(Activity activity, TileConfiguration clickedTileConfiguration,
      String tileSection, int tileIndex, boolean showDayPassSwitch) {
    final Station2 startStation = TicketsApplication.getInstance().stationCache;
    if (startStation == null) {
      Log.w(LOG_TAG, "Click on tile without start station selected");
      return;
    }
    AbstractTicket ticket;
    try {
      ticket = TileConfigurations.resolveTicket(clickedTileConfiguration);
    } catch (StationException e) {
      Log.w(LOG_TAG, "The saved station for a tile is was not found", e);
      // This fallback also clears the stored tile in the background.
      ticket = loadDefaultTicket(tileSection, tileIndex);
    }
    if (ticket == null) {
      DialogUtils.showMessage(activity, null,
          "The configured ticket is no longer available. Please choose a different one.");
    } else {
      startOrder(activity, ticket, true, showDayPassSwitch);
    }
  }

  /**
   * Make sure given ticket will get all information to request for result views showing routes to
   * be shown.
   * 
   * @param activity the activity starting the order
   * @param ticket the selected ticket
   * @param showEndStation whether the end station should be shown in the header
   * @param showDayPassSwitch whether a day pass switch should be shown in the ticket table
   */
  public static void startOrder(Activity activity, AbstractTicket ticket, boolean showEndStation,
      boolean showDayPassSwitch) {
    Preconditions.checkNotNull(ticket);

    final Station2 startStation = TicketsApplication.getInstance().stationCache;
    // Return journey tickets may go ahead without a cached start station.
    if (startStation == null && !hasDeferredStartStation(ticket)) {
      Log.w(LOG_TAG, "Click on tile without start station selected");
      return;
    }
    // The cached start station replaces the ticket's own, except on return journey tickets, which
    // keep theirs.
    if (ticket instanceof StartStationTicket && !hasDeferredStartStation(ticket)) {
      ((StartStationTicket) ticket).startStation = startStation;
    }

    Station2 endStation = null;

    // An end station ticket is replaced by a one-zone ticket from the start station;
    // the end station is passed on separately
    if (ticket instanceof EndStationTicket) {
      endStation = ((EndStationTicket) ticket).endStation;
      // Only the special flag is carried over; class and price are fixed to second class and full
      // price.
      ticket = new ZoneTicket(TicketClass2.SECOND, PriceType.FULL, ticket.special, startStation,
          new NumberOfZonesTicket(1));
    }

    startOrderOverview(activity, ticket, endStation, showEndStation, showDayPassSwitch);
  }

  /**
   * Starts the order overview for the given ticket.
   * 
   * @param activity the activity starting the order overview
   * @param ticket the selected ticket
   * @param endStation the end station to request routes to, may be {@code null}
   * @param showEndStation whether the end station should be shown in the header
   * @param showDayPassSwitch whether a day pass switch should be shown in the ticket table
   */
  public static void startOrderOverview(Activity activity, final AbstractTicket ticket,
      Station2 endStation, boolean showEndStation, boolean showDayPassSwitch) {
    Preconditions.checkNotNull(ticket);
    final Intent intent = new Intent(activity, OrderOverviewActivity.class);
    FullAndHalfPriceTickets ticketOrder = new FullAndHalfPriceTickets(ticket);
    intent.putExtra("ticket_order", ticketOrder);
    intent.putExtra("shouldRequestRoutes", endStation);
    intent.putExtra("showEndStation", showEndStation);
    intent.putExtra("showDayPassSwitch", showDayPassSwitch);
    activity.startActivity(intent);
  }

  /**
   * @param ticket the ticket to check
   * @return whether the ticket is a start station ticket marked as return journey
   */
  private static boolean hasDeferredStartStation(AbstractTicket ticket) {
    return ticket instanceof StartStationTicket && ((StartStationTicket) ticket).returnJourney;
  }

  /**
   * Launches a favorite ticket configuration dialog and waits for a result.
   * 
   * @param fragment the fragment that launches this dialog
   * @param activity the parent activity
   * @param tileIndex the index of the tile to customize
   * @param tileConfig the current tile configuration
   */
  public static void launchFavoriteSelection(Fragment fragment, Activity activity, int tileIndex,
      TileConfiguration tileConfig) {
    Class<?> nextActivity = SelectFavoriteTicketActivity.class;
    // Station tiles open station selection; all other tiles open ticket selection.
    if (TileType.WITH_STATION.equals(tileConfig.tileType)) {
      nextActivity = StationsActivity.class;
    }
    // When a fragment is given, its activity is used as the context.
    Intent intent = new Intent(fragment != null ? fragment.getActivity() : activity, nextActivity);
    intent.putExtra("tileIndex", tileIndex);
    if (fragment != null) {
      // The selection result comes back with request code 987.
      fragment.startActivityForResult(intent, 987);
    } else {
      activity.startActivityForResult(intent, 987);
    }
  }

  /**
   * Clears the stored tile on a new thread and builds a ticket from the tile's default
   * configuration. The clearing runs alongside the ticket creation, so callers cannot rely on it
   * having finished. Returns null if a station of the default configuration is not found.
   */
  public AbstractTicket loadDefaultTicket(final String tileSection, final int tileIndex) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        resetFavoriteTile(tileSection, tileIndex);
      }
    }).start();
    final TileConfiguration defaultTileConfig = TicketsApplication.getInstance().getTileConfigurations()
        .createTileConfiguration(tileSection, tileIndex);
    AbstractTicket ticket = null;
    try {
      ticket = TileConfigurations.resolveTicket(defaultTileConfig);
    } catch (StationException ex) {
      Log.e(LOG_TAG, "Station not found for default tile configuration", ex);
    }
    return ticket;
  }

  /**
   * Removes the stored tile configuration and marks the first favourites as reset.
   * 
   * @param tileSection the section of the tile
   * @param tileIndex the index of the tile
   */
  public static void resetFavoriteTile(final String tileSection, final int tileIndex) {
    try {
      // Favourite tiles 1 to 3 each have their own reset flag; other indexes and sections only
      // have their stored configuration cleared.
      if (tileIndex == 1 && "favorites".equals(tileSection)) {
        TicketsApplication.getInstance().preferences.putBoolean("firstFavouriteReset",
            true);
      }
      if (tileIndex == 2 && "favorites".equals(tileSection)) {
        TicketsApplication.getInstance().preferences.putBoolean("firstFavouriteReset2",
            true);
      }
      if (tileIndex == 3 && "favorites".equals(tileSection)) {
        TicketsApplication.getInstance().preferences.putBoolean("firstFavouriteReset3",
            true);
      }

      TicketsApplication.getInstance().getTileConfigurationStore()
          .setTileConfiguration(tileSection, tileIndex, null);
    } catch (StorageException e) {
      // Failures are only logged. There is no activity to report to here, and loadDefaultTicket
      // calls this off the main thread.
      Log.e(LOG_TAG, "Error saving tile configuration");
    }
  }

}
