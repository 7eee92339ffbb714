package com.albedor.android.wemlin.tickets.service.storage;

import com.google.common.base.Preconditions;
import com.albedor.android.girders.core.io.persistence.file.ObjectStorage;
import com.albedor.android.girders.core.io.storage.secure.StorageException;
import com.albedor.android.wemlin.tickets.service.Logger;
import com.albedor.android.wemlin.tickets.service.serializer.KryoSerializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A store for persisting the tile configuration.
 */
public final class TileConfigurationStore {

	/**
	 * One ObjectStorage per section, created on first use and reused for the life of this store.
	 */
	private final Map<String, ObjectStorage> storages                 = new HashMap<String, ObjectStorage>();
	private Logger             log;

	/**
	 * Default initializer.
	 */
	public TileConfigurationStore(Logger log) {
		this.log = log;
	}

	/**
	 * Returns the tile configurations for a section.
	 * 
	 * @param sectionGUID
	 *            a guid string of the section.
	 * @return a list of the configurations.
	 */
	public List<TileConfiguration> getTileConfigurations(String sectionGUID) {
		Preconditions.checkNotNull(sectionGUID);
		List<TileConfiguration> configurations = new ArrayList<TileConfiguration>();
		try {
			// A ClassCastException from a value that is not a TileConfiguration is not caught here
			// and propagates to the caller. Each tile goes to the position its key names.
			Map<String, Object> stored = getSectionStorage(sectionGUID).load();
			for (int i = 0; i < stored.size(); i++) {
				TileConfiguration tileConfiguration = (TileConfiguration) stored.get(String.valueOf(i));
				configurations.add(tileConfiguration);
			}
		} catch (StorageException e1) {
			// On a read failure the list returned is empty, so a following setTileConfiguration
			// rewrites the section with only the new tile, padded with nulls.
			log.error("TileConfigurationSt", "Error reading tile configuration", e1);
		}
		return configurations;
	}

	/**
	 * Sets the tile configuration for an index within a section.
	 * 
	 * @param sectionGUID
	 *            a guid string of the section.
	 * @param tileIndex
	 *            the position of the tile.
	 * @param tileConfiguration
	 *            a valid configuration.
	 * @throws StorageException
	 *             an exception thrown if writing the configuration fails.
	 */
	public void setTileConfiguration(String sectionGUID, int tileIndex, TileConfiguration tileConfiguration)
			throws StorageException {
		Preconditions.checkNotNull(sectionGUID);
		List<TileConfiguration> configurations = getTileConfigurations(sectionGUID);
		int configurationsCount = configurations.size();

		// tileIndex is 1-based. With 2 stored tiles and tileIndex 5, three nulls are added (size
		// 5) and index 4 is set. When tileIndex is no larger than the size, the existing entry is
		// replaced. A tileIndex of 0 or less throws IndexOutOfBoundsException.
		if (configurationsCount < tileIndex) {
			// add nulls until it fits
			for (int i = 0, missingCount = tileIndex - configurationsCount; i < missingCount; i++) {
				configurations.add(null);
			}
		}

		// set the configuration
		configurations.set(tileIndex - 1, tileConfiguration);

		// write configuration to storage
		this.setSectionConfiguration(sectionGUID, configurations);
	}

	private ObjectStorage getSectionStorage(String sectionGUID) {
		ObjectStorage sectionStorage = storages.get(sectionGUID);
		if (sectionStorage == null) {
			String fileName = sectionFileName(sectionGUID);
			sectionStorage = new ObjectStorage(fileName, new KryoSerializer(log));
			storages.put(sectionGUID, sectionStorage);
		}
		return sectionStorage;
	}

	private void setSectionConfiguration(String sectionGUID, List<TileConfiguration> configurations)
			throws StorageException {
		Preconditions.checkNotNull(sectionGUID);
		// Keys are the 0-based list positions as decimal strings. Null padding entries are stored
		// as null values.
		Map<String, Object> configurationMap = new TreeMap<String, Object>();
		int index = 0;
		for (TileConfiguration configuration : configurations) {
			configurationMap.put(String.valueOf(index), configuration);
			index++;
		}
		// Stores the whole section, replacing the previous contents rather than merging with them.
		getSectionStorage(sectionGUID).store(configurationMap);
	}

	/**
	 * For example, section "abc" maps to "tiles_abc.ser". Changing this format leaves files
	 * written under the old name unread.
	 */
	public static String sectionFileName(String sectionGUID) {
		StringBuilder sb = new StringBuilder();
		sb.append("tiles");
		sb.append('_');
		sb.append(sectionGUID);
		sb.append(".ser");
		return sb.toString();
	}
}
