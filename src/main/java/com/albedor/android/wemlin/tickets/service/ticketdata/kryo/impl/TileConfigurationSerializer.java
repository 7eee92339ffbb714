/*
 * Stores a tile configuration as its tile type written with its class, then the ticket type id,
 * the label and the default flag. Reading returns null, and reads no bytes, unless the version is
 * above zero.
 */
package com.albedor.android.wemlin.tickets.service.ticketdata.kryo.impl;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.albedor.android.wemlin.tickets.service.storage.TileConfiguration;
import com.albedor.android.wemlin.tickets.service.serializer.ModelSerializer;

/**
 * Serializes a TileConfiguration. writeModel and readModel must use the same field order: tile
 * type, ticket type id, label, default flag.
 */
public final class TileConfigurationSerializer extends ModelSerializer {
  @Override
  public final Object readModel(Kryo kryoIn, Input inputIn, int versionIn) {
    // A version of zero or less reads nothing and yields null.
    TileConfiguration modelOut = null;
    if (versionIn > 0) {
      // readClassAndObject returns the tile type's own class, so the cast needs no type hint.
      TileConfiguration.TileType tileTypeOut = (TileConfiguration.TileType)kryoIn.readClassAndObject(inputIn);
      String ticketTypeIdOut = inputIn.readString();
      String labelOut = inputIn.readString();
      boolean isDefaultOut = inputIn.readBoolean();
      // The constructor takes the tile type last, although the stream holds it first.
      modelOut = new TileConfiguration(ticketTypeIdOut, labelOut, isDefaultOut, tileTypeOut);
    }
    return modelOut;
  }

  @Override
  public final void writeModel(Kryo kryoIn, Output outputIn, Object in) {
    TileConfiguration inCast = (TileConfiguration)in;
    // Written with its class, which is what lets readModel use readClassAndObject.
    kryoIn.writeClassAndObject(outputIn, inCast.tileType);
    outputIn.writeString(inCast.ticketTypeId);
    outputIn.writeString(inCast.label);
    outputIn.writeBoolean(inCast.isDefault);
  }
}
