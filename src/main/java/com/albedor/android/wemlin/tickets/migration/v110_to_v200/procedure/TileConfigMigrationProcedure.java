package com.albedor.android.wemlin.tickets.migration.v110_to_v200.procedure;

import com.albedor.android.girders.core.io.storage.secure.StorageException;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.migration.MigrationProcedure;
import com.albedor.android.wemlin.tickets.service.order.AbstractTicket;
import com.albedor.android.wemlin.tickets.service.station.base.StationException;
import com.albedor.android.wemlin.tickets.service.storage.TileConfiguration;
import com.albedor.android.wemlin.tickets.ui.ticketdescription.TileConfigurations;

/**
 * Migrate favourites tiles.
 */
public class TileConfigMigrationProcedure extends MigrationProcedure {
	private static final String TILE_PREFIX_KEY = "tile";

	private static final String TILE_TICKET_TYPE_ID_SUFFIX_KEY = "-ticket-type";

	private static final String TILE_LABEL_SUFFIX_KEY = "-label";

	private static final String LOG_TAG = "TileConfigMigrat";

	public TileConfigMigrationProcedure() {
		super(null);
	}

	@Override
	public void run() throws Exception {
		// Order matters. Old tile 3 is saved into home slot 2 by migrateTile3, so it overwrites
		// what migrateTile(2) stored there.
		migrateTile(1);
		migrateTile(2);
		migrateTile3();
		// once migrated, the old tiles go, so that the next start does not migrate them again
		for (int tileNumber = 1; tileNumber <= 3; tileNumber++) {
			TicketsApplication.getInstance().preferences.remove(getTileTicketTypeIdKey(tileNumber));
			TicketsApplication.getInstance().preferences.remove(getTileLabelKey(tileNumber));
		}
	}

	/**
	 * Migrates a tile in case it exists. If no ticket is found for the migrated configuration, the
	 * default tile configuration is saved instead.
	 * 
	 * @param tileNumber
	 *            the number of the tile starting with 1
	 * @throws StorageException
	 *             in case of I/O error
	 */
	protected void migrateTile(final int tileNumber) throws StorageException {
		String tileTicketTypeId = readTileTicketTypeId(tileNumber);
		String tileLabel = readTileLabel(tileNumber);
		// Both ticket type ID and label must be set, or the tile is left untouched. Old IDs are
		// rewritten first, e.g. "ZONES_10_11_13_15" becomes "10;11;13;15" and "ZONE_10" becomes
		// "10".
		if (tileTicketTypeId != null && tileLabel != null) {
			// migrate
			tileTicketTypeId = tileTicketTypeId.replace("ZONES_10_11_13_15", "10;11;13;15")
					.replace("ZONE_10", "10").replace("- NumberOfZones", "-NumberOfZones");
			TileConfiguration config = new TileConfiguration(tileTicketTypeId, tileLabel, false,
					TileConfiguration.TileType.WITH_TICKET);

			// test configuration
			AbstractTicket ticketForTile = null;
			// A StationException counts the same as no ticket found and leads to the default tile.
			try {
				ticketForTile = TileConfigurations.resolveTicket(config);
			} catch (StationException e) {
				// ignore
			}

			// fall back to the default tile if no ticket exists for it
			if (ticketForTile == null) {
				// The fallback default is taken for the same slot number, so the slot is still
				// written.
				config = TicketsApplication.getInstance().getTileConfigurations().createTileConfiguration("home",
						tileNumber);
			}

			// save
			TicketsApplication.getInstance().getTileConfigurationStore()
					.setTileConfiguration("home", tileNumber, config);
		}
	}

	/**
	 * Migrates the tile containing station.
	 * 
	 * @throws StorageException
	 *             in case of I/O error
	 */
	public void migrateTile3() throws StorageException {
		String tileTicketTypeId = readTileTicketTypeId(3);
		String tileLabel = readTileLabel(3);
		// No ticket lookup or fallback happens here; the station tile is saved as read whenever
		// both values exist.
		if (tileTicketTypeId != null && tileLabel != null) {
			// migrate
			TileConfiguration config = new TileConfiguration(tileTicketTypeId, tileLabel, false,
					TileConfiguration.TileType.WITH_STATION);
			// save
			TicketsApplication.getInstance().getTileConfigurationStore()
					.setTileConfiguration("home", 2, config);
		}
	}

	/**
	 * 
	 * @param tileNumber
	 *            the number of the tile
	 * @return Provides the ticket type ID set for the given tile.
	 */
	public static String readTileTicketTypeId(final int tileNumber) {
		return readData(getTileTicketTypeIdKey(tileNumber));
	}
	
	private static String getTileTicketTypeIdKey(final int tileNumber) {
		// Example: tile 2 gives the key "tile2-ticket-type".
		return TILE_PREFIX_KEY + tileNumber + TILE_TICKET_TYPE_ID_SUFFIX_KEY;
	}


	/**
	 * 
	 * @param tileNumber
	 *            the number of the tile
	 * @return Provides the tile label set for the given tile.
	 */
	public static String readTileLabel(final int tileNumber) {
		return readData(getTileLabelKey(tileNumber));
	}

	private static String getTileLabelKey(final int tileNumber) {
		// Example: tile 2 gives the key "tile2-label".
		return TILE_PREFIX_KEY + tileNumber + TILE_LABEL_SUFFIX_KEY;
	}

	private static String readData(final String key) {
		// A missing key yields null, which callers treat as "tile not configured".
		return TicketsApplication.getInstance().preferences.getString(key, null);
	}

	/**
	 * 
	 * @return <code>true</code> in case if the tile migration is required or <code>false</code>
	 *         otherwise.
	 */
	public static boolean shouldMigrate() {
		// get the values
		String tile1TicketTypeId = readTileTicketTypeId(1);
		String tile1Label = readTileLabel(1);
		String tile2TicketTypeId = readTileTicketTypeId(2);
		String tile2Label = readTileLabel(2);
		String tile3TicketTypeId = readTileTicketTypeId(3);
		String tile3Label = readTileLabel(3);

		// This uses the same both-non-null rule as migrateTile and migrateTile3. So this returns
		// true exactly when run would save at least one tile.
		boolean shouldMigrateTile1 = tile1TicketTypeId != null && tile1Label != null;
		boolean shouldMigrateTile2 = tile2TicketTypeId != null && tile2Label != null;
		boolean shouldMigrateTile3 = tile3TicketTypeId != null && tile3Label != null;

		return shouldMigrateTile1 || shouldMigrateTile2 || shouldMigrateTile3;
	}

}
