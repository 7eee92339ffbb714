/*
 * Maps both the legacy field-based station and the getter-based Station onto one Station2, copying
 * id, name, place, coordinates and zone. The two type tests tell which conversion fits an object,
 * and stations that carry a distance come back as a NearestStation wrapping the plain copy.
 */
package com.albedor.android.wemlin.tickets.migration.converters.station;

import ch.legacy.android.wemlin.tickets.service.station.model.LegacyNearestStation;
import ch.legacy.android.wemlin.tickets.service.station.model.LegacyStation;

import com.albedor.android.wemlin.tickets.migration.convert.ConversionException;
import com.albedor.android.wemlin.tickets.migration.convert.DataConverter;
import com.albedor.android.wemlin.tickets.service.station.base.NearestStation;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;
import com.albedor.android.wemlin.tickets.service.station.model.NearbyStation;
import com.albedor.android.wemlin.tickets.service.station.model.Station;

/**
 * The converter converting <code>LegacyStation</code> and <code>Station</code> to
 * <code>Station2</code>.
 */
public class StationConverter extends DataConverter<LegacyStation, Station, Station2> {
	@Override
	protected boolean shouldConvert1(final Object object) {
		return object instanceof LegacyStation;
	}

	@Override
	protected boolean shouldConvert2(final Object object) {
		return object instanceof Station;
	}

	@Override
	public Station2 convert1(final LegacyStation station) throws ConversionException {
		Station2 result = new Station2(station.id, station.name, station.place,
				station.latitude, station.longitude, station.zone);

		// A legacy nearest station keeps its distance by wrapping the copy built above, so the
		// declared type stays Station2.
		if (station instanceof LegacyNearestStation) {
			LegacyNearestStation old = (LegacyNearestStation) station;
			result = new NearestStation(result, old.distance);
		}
		return result;
	}

	@Override
	public Station2 convert2(final Station station) throws ConversionException {
		Station2 result = new Station2(station.getId(), station.getName(), station.getPlace(),
				station.getLatitude(), station.getLongitude(), station.getZone());

		// As in convert1, a NearbyStation keeps its distance through wrapping, and any other
		// Station is returned plain.
		if (station instanceof NearbyStation) {
			NearbyStation old = (NearbyStation) station;
			result = new NearestStation(result, old.getDistance());
		}
		return result;
	}
}
