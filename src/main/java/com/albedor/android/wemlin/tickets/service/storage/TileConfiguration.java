package com.albedor.android.wemlin.tickets.service.storage;

import com.google.common.base.Preconditions;
import com.albedor.android.wemlin.tickets.service.serializer.SerializableModel;

import java.io.Serializable;

/**
 * A representation of tile configuration, used for serialization.
 */
public class TileConfiguration implements SerializableModel, Serializable {

	/**
	 * Type of the tile.
	 */
	public static enum TileType {
		WITH_TICKET,
		WITH_STATION
	}

	/**
	 * All fields are final, so an instance never changes after construction and needs no copying
	 * when shared.
	 */
	public final String   ticketTypeId;
	public final String   label;
	public final boolean  isDefault;
	public final TileType tileType;

	/**
	 * Initialize the instance.
	 * 
	 * @param ticketTypeId
	 *            the id of the linked ticket.
	 * @param label
	 *            a user label for the tile.
	 */
	public TileConfiguration(String ticketTypeId, String label, boolean isDefault, TileType tileType) {
		Preconditions.checkNotNull(ticketTypeId);
		Preconditions.checkNotNull(label);
		this.ticketTypeId = ticketTypeId;
		this.label = label;
		this.isDefault = isDefault;
		this.tileType = tileType;
	}

	/**
	 * The version is written ahead of the fields by ModelSerializer. Raise it whenever the stored
	 * field layout changes, so readers can tell old data from new.
	 */
	@Override
	public final int getModelVersion() {
		return 1;
	}
}
