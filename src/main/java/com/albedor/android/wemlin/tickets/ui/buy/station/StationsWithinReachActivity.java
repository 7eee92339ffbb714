/*
 * Reuses StationsActivity unchanged under its own activity class.
 */
package com.albedor.android.wemlin.tickets.ui.buy.station;

public class StationsWithinReachActivity extends StationsActivity {}
