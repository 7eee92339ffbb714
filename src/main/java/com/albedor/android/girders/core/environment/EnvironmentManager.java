/*
 * Saving and applying are separate steps: setEnvironment only writes the name under the
 * "environment" key, and nothing takes effect until applyEnvironment clears the app's
 * configuration.
 */
package com.albedor.android.girders.core.environment;

import com.albedor.android.girders.core.GirdersApplication;
import com.albedor.android.girders.core.storage.preferences.Preferences;

/** Keeps the chosen environment in the preferences and applies it to the configuration. */
public final class EnvironmentManager {

    private static final String KEY = "environment";

    private EnvironmentManager() {
    }

    public static void setEnvironment(Environment environment) {
        // A new Preferences object per call; the stored value is the enum name, for example
        // PRODUCTION.
        new Preferences().putString(KEY, environment.name());
    }

    /** Drops the configuration, so that it is built anew for the chosen environment. */
    public static void applyEnvironment() {
        GirdersApplication.getInstance().clearConfig();
    }
}
