package com.albedor.android.wemlin.tickets.service.ticket;

import java.io.Serializable;

/**
 * Common superclass for the {@link ZoneSetTicket} and {@link NumberOfZonesTicket} types.
 * 
 * 
 * @param <T>
 *            the concrete type of the {@link ZoneSpec}
 */
public abstract class ZoneSpec<T> implements Serializable {

	/**
	 * @return <code>true</code> when the spec covers all zones
	 */
	public abstract boolean isAllZones();
	
	/**
	 * Text form of the spec, which the subclasses also return from toString.
	 */
	public abstract String describe();
}
