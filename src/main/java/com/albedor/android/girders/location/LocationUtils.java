/*
 * Ranks two location fixes by their time and reported accuracy, for keeping the best fix seen so
 * far.
 */
package com.albedor.android.girders.location;

import android.location.Location;

/** Comparing location fixes. */
public final class LocationUtils {

    /**
     * Two minutes in milliseconds. A fix newer by more than this wins outright, and one older by
     * more loses outright.
     */
    private static final long SIGNIFICANT_AGE = 2 * 60 * 1000;
    private static final float SIGNIFICANT_ACCURACY_LOSS = 200;

    private LocationUtils() {
    }

    /**
     * Whether the candidate is a better fix than the current best: any fix beats none, a much
     * newer one beats a much older one, then the more accurate one wins, and a newer one of the
     * same provider wins unless it is far less accurate.
     */
    public static boolean isBetterLocation(Location candidate, Location currentBest) {
        if (candidate == null) {
            return false;
        }
        if (currentBest == null) {
            return true;
        }
        long age = candidate.getTime() - currentBest.getTime();
        if (age > SIGNIFICANT_AGE) {
            return true;
        }
        if (age < -SIGNIFICANT_AGE) {
            return false;
        }
        // getAccuracy is a radius in meters, so a negative loss means the candidate is tighter. It
        // then wins even if it is up to two minutes older.
        float accuracyLoss = candidate.getAccuracy() - currentBest.getAccuracy();
        if (accuracyLoss < 0) {
            return true;
        }
        boolean sameProvider = candidate.getProvider() == null
                ? currentBest.getProvider() == null
                : candidate.getProvider().equals(currentBest.getProvider());
        if (age > 0 && accuracyLoss == 0) {
            return true;
        }
        // For example, a newer fix from the same provider at 50 m against 30 m has a loss of 20,
        // within 200, so it wins. From another provider it loses, as does a fix with the same time
        // and accuracy.
        return age > 0 && sameProvider && accuracyLoss <= SIGNIFICANT_ACCURACY_LOSS;
    }
}
