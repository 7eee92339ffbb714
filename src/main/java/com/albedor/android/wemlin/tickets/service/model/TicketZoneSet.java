/*
 * Three zone sets; ordinal() numbers them 0 to 2 in this order.
 */
package com.albedor.android.wemlin.tickets.service.model;

/** Zone sets of the v1.x data model. */
public enum TicketZoneSet {
    ZONE_10, ZONES_10_11_13_15, ALL_ZONES
}
