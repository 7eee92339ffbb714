/*
 * Supplies the tiles for the "home" and "favorites" sections and turns a tile back into an
 * orderable ticket. getTileConfigurations returns a fixed number of tiles per section. It takes
 * stored configurations where they exist and fills each missing or null slot with a default: a
 * short-trip, one-zone or two-zone tile on home, and a to-center station tile or EMPTY_TILE on
 * favourites. resolveTicket reverses this. WITH_TICKET tiles are matched by comparing ticketTypeId
 * with each catalogue ticket's describe() value. WITH_STATION tiles become an EndStationTicket for
 * the main station or for a station id encoded in the type id. All lookups go through the
 * TicketsApplication singleton.
 */
package com.albedor.android.wemlin.tickets.ui.ticketdescription;

import android.util.Log;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.albedor.android.girders.core.network.http.error.HttpFailureException;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.order.AbstractTicket;
import com.albedor.android.wemlin.tickets.service.order.EndStationTicket;
import com.albedor.android.wemlin.tickets.service.order.TicketSection;
import com.albedor.android.wemlin.tickets.service.ticket.PriceType;
import com.albedor.android.wemlin.tickets.service.ticket.TicketClass2;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;
import com.albedor.android.wemlin.tickets.service.station.base.StationException;
import com.albedor.android.wemlin.tickets.service.storage.TileConfiguration;

import java.util.List;

/**
 * Builds the default tile configurations and resolves tiles to tickets.
 */
public class TileConfigurations {

    /** Empty tile constant. */
    public static final FavouriteTile EMPTY_TILE = new FavouriteTile(
            TileConfiguration.TileType.WITH_STATION);

    /**
     * Returns the tile configuration list for the given section.
     *
     * @param section the section name
     * @return the list for the section
     */
    public final List<TileConfiguration> getTileConfigurations(final String section) {
        // The stored list may be shorter or longer than the tile count. Entries past the count are
        // ignored, and the loop fills the missing slots.
        List<TileConfiguration> tileConfigurationList = TicketsApplication.getInstance()
                .getTileConfigurationStore().getTileConfigurations(section);
        int storedTileConfigurationListSize = tileConfigurationList.size();

        int tileCount = getTileCount(section);
        TileConfiguration[] tileConfigurationListResult = new TileConfiguration[tileCount];

        // The index i is 1-based and maps to slot i - 1. Example: for "home" with two stored
        // entries, slots 0 and 1 come from the store and slot 2 gets createSecondZoneTile.
        for (int i = 1; i <= tileCount; i++) {
            TileConfiguration tileConfiguration = null;
            if (i <= storedTileConfigurationListSize) {
                tileConfiguration = tileConfigurationList.get(i - 1);
            }
            // A null stored entry is treated the same as a missing one and replaced by the default
            // for its position.
            if (tileConfiguration == null) {
                tileConfiguration = createTileConfiguration(section, i);
            }
            // This throws NullPointerException if no default exists. That happens only for a home
            // index outside 1 to 3, because favourites always fall back to EMPTY_TILE.
            Preconditions.checkNotNull(tileConfiguration);
            tileConfigurationListResult[i - 1] = tileConfiguration;
        }

        // An unknown section gives a tile count of 0 and so an empty list, which means
        // createTileConfiguration and its exception are never reached on this path.
        return Lists.newArrayList(tileConfigurationListResult);
    }

    /**
     * Any section name other than "home" or "favorites", including null, gives 0 tiles.
     */
    public final int getTileCount(final String section) {
        int tileCount = 0;
        if ("home".equals(section)) {
            tileCount = 3;
        } else if ("favorites".equals(section)) {
            tileCount = getFavoritesTileCount();
        }
        return tileCount;
    }

    /**
     * This method is not final, unlike getTileCount, so a subclass can change the number of
     * favourite tiles.
     */
    public int getFavoritesTileCount() {
        return 3;
    }

    public final TileConfiguration createTileConfiguration(final String section, final int index) {
        TileConfiguration tileConfiguration;
        if ("home".equals(section)) {
            // A home index other than 1, 2 or 3 leaves this null.
            tileConfiguration = null;
            if (index == 1) {
                tileConfiguration = createShortTripTile();
            } else if (index == 2) {
                tileConfiguration = createOneZoneTile();
            } else if (index == 3) {
                tileConfiguration = createSecondZoneTile();
            }
        } else if ("favorites".equals(section)) {
            // Every favourite slot except the first defaults to the shared EMPTY_TILE. The first
            // slot does too once the reset flag is true.
            tileConfiguration = EMPTY_TILE;
            if (index == 1) {
                TicketsApplication application = TicketsApplication.getInstance();
                // the first favourite defaults to a ticket to the center until the reset flag is set
                if (!application.preferences.getBoolean("firstFavouriteReset",
                        false)) {
                    // The bare type name with WITH_STATION is the exact id that
                    // resolveStationTicket maps to the main station.
                    String ticketTypeId = EndStationTicket.typeName();
                    String label = application.getString(R.string.to_center);
                    tileConfiguration = new TileConfiguration(ticketTypeId, label, true,
                            TileConfiguration.TileType.WITH_STATION);
                }
            }
        } else {
            throw new RuntimeException("Invalid section name: " + section);
        }
        return tileConfiguration;
    }

    /**
     * Creates configuration for short trip ticket tile.
     *
     * @return the configuration
     */
    public TileConfiguration createShortTripTile() {
        final TicketsApplication application = TicketsApplication.getInstance();
        application.getTicketSections();
        TicketSection shortDistanceTickets = TicketSections.getShortDistanceTickets();
        // Index 0 of the short-distance section is the ShortTripTicket.
        final AbstractTicket shortTrip = shortDistanceTickets.tickets.get(0);
        // The describe() value becomes the tile's ticketTypeId. resolveOrderTicket later finds the
        // ticket by comparing against this same value.
        String ticketTypeId = shortTrip.describe();
        String label = application.getTicketDescriptions().getDescription(shortTrip);
        return new TileConfiguration(ticketTypeId, label, true,
                TileConfiguration.TileType.WITH_TICKET);
    }

    /**
     * Creates configuration for one zone tile.
     *
     * @return the configuration
     */
    public TileConfiguration createOneZoneTile() {
        final TicketsApplication application = TicketsApplication.getInstance();
        application.getTicketSections();
        TicketSection zoneSection = TicketSections.getZoneTickets();
        final AbstractTicket zoneTicket = zoneSection.tickets.get(0);
        String ticketTypeId = zoneTicket.describe();
        String label = application.getTicketDescriptions().getDescription(zoneTicket);
        return new TileConfiguration(ticketTypeId, label, true,
                TileConfiguration.TileType.WITH_TICKET);
    }

    /**
     * Creates configuration for two zones tile.
     *
     * @return the configuration
     */
    public TileConfiguration createSecondZoneTile() {
        final TicketsApplication application = TicketsApplication.getInstance();
        application.getTicketSections();
        TicketSection zoneSection = TicketSections.getZoneTickets();
        // Index 1 is the two-zone ticket, because the zone loop starts at one zone.
        final AbstractTicket zoneTicket = zoneSection.tickets.get(1);
        String ticketTypeId = zoneTicket.describe();
        String label = application.getTicketDescriptions().getDescription(zoneTicket);
        return new TileConfiguration(ticketTypeId, label, true,
                TileConfiguration.TileType.WITH_TICKET);
    }

    /**
     * Returns order ticket for this tile configuration.
     *
     * @return order ticket for this tile configuration or null if not found
     * @throws StationException if no station found
     */
    public static AbstractTicket resolveTicket(TileConfiguration tileConfiguration)
            throws StationException {
        // A null configuration or tile type throws NullPointerException. Any tile type other than
        // the two below returns null.
        Preconditions.checkNotNull(tileConfiguration);
        Preconditions.checkNotNull(tileConfiguration.tileType);

        AbstractTicket result = null;
        if (tileConfiguration.tileType == TileConfiguration.TileType.WITH_STATION) {
            result = resolveStationTicket(tileConfiguration);
        } else if (tileConfiguration.tileType == TileConfiguration.TileType.WITH_TICKET) {
            result = resolveOrderTicket(tileConfiguration);
        }
        return result;
    }

    private static AbstractTicket resolveOrderTicket(TileConfiguration tileConfiguration) {
        Preconditions.checkNotNull(tileConfiguration);
        Preconditions.checkArgument(tileConfiguration.tileType == TileConfiguration.TileType.WITH_TICKET);

        String ticketUniqueId = tileConfiguration.ticketTypeId;
        AbstractTicket result = null;
        // The loop has no break, so the last matching ticket wins. When no ticket's describe()
        // equals the id, the method returns null, which is the "not found" case of resolveTicket.
        for (AbstractTicket orderTicket : TicketsApplication.getInstance().getTicketSections()
                .getAllTickets()) {
            if (ticketUniqueId.equals(orderTicket.describe())) {
                result = orderTicket;
            }
        }
        return result;
    }

    private static AbstractTicket resolveStationTicket(TileConfiguration tileConfiguration)
            throws StationException {
        Preconditions.checkNotNull(tileConfiguration);
        Preconditions.checkArgument(tileConfiguration.tileType == TileConfiguration.TileType.WITH_STATION);

        EndStationTicket result = null;
        String ticketUniqueId = tileConfiguration.ticketTypeId;
        // A failed station-list download is only logged. The main station then stays null, so
        // createEndStationTicket throws StationException.
        if (ticketUniqueId.equals(EndStationTicket.typeName())) {
            Station2 mainStation = null;
            try {
                mainStation = TicketsApplication.getInstance().getStationList().mainStation;
            } catch (HttpFailureException exception) {
                Log.e("TileConfigurationS", "Error getting main station", exception);
            }
            result = createEndStationTicket(mainStation);
        } else {
            // The expected form is type name, hyphen, station id, split at the first hyphen. For
            // example, "<type>-42" gives typeId "<type>" and stationId "42". A leading or missing
            // hyphen, or a different type, leaves the result null.
            int pos = ticketUniqueId.indexOf('-');
            if (pos > 0) {
                String typeId = ticketUniqueId.substring(0, pos);
                String stationId = ticketUniqueId.substring(pos + 1);
                if (typeId.equals(EndStationTicket.typeName())) {
                    result = getStationTicket(stationId);
                }
            }
        }
        return result;
    }

    private static EndStationTicket getStationTicket(final String stationId)
            throws StationException {
        // If the download fails or no station matches the id, station stays null and the call
        // below throws StationException.
        Station2 station = null;
        try {
            station = TicketsApplication.getInstance().getStationFinder()
                    .findById(TicketsApplication.getInstance().getStationList().stations, stationId);
        } catch (HttpFailureException exception) {
            Log.e("TileConfigurationS", "Error loading stations", exception);
        }
        return createEndStationTicket(station);
    }

    private static EndStationTicket createEndStationTicket(final Station2 station)
            throws StationException {
        // Every station path ends here, so any station that could not be resolved surfaces as
        // StationException and not as a null ticket.
        if (station == null) {
            throw new StationException();
        }
        return new EndStationTicket(TicketClass2.SECOND,
                PriceType.FULL, false, station);
    }

}
