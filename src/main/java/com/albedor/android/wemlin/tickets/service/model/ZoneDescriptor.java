/*
 * Serializable base whose subclasses say whether all zones apply, describe the zones as T and give
 * one unique description.
 */
package com.albedor.android.wemlin.tickets.service.model;

import java.io.Serializable;

/** The zones a ticket of the v1.x data model is valid in. */
public abstract class ZoneDescriptor<T> implements Serializable {

    public abstract boolean isAllZones();

    public abstract T getZoneDescription();

    public abstract String getUniqueDescription();
}
