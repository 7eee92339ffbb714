/*
 * A checked exception with no message, cause or fields of its own.
 */
package com.albedor.android.wemlin.tickets.service.station.base;

public final class StationException
        extends Exception
{}
