/*
 * One constant; its name is what EnvironmentManager writes to the preferences.
 */
package com.albedor.android.girders.core.environment;

/** The server environment the app works against. */
public enum Environment {
    PRODUCTION
}
