package com.albedor.android.girders.core.network.http;

import com.typesafe.config.Config;

/** Settings of the HTTP clients, from the http-config section of the app's configuration. */
public final class HttpConfiguration {

    /** In milliseconds. */
    public int connectTimeout = 15000;
    /** In milliseconds. */
    public int readTimeout = 30000;
    /** How often a request that may be retried is sent again after a network failure. */
    public int retries = 1;

    public static HttpConfiguration fromConfig(Config section) {
        HttpConfiguration configuration = new HttpConfiguration();
        if (section.hasPath("connectTimeout")) {
            configuration.connectTimeout = section.getInt("connectTimeout");
        }
        if (section.hasPath("readTimeout")) {
            configuration.readTimeout = section.getInt("readTimeout");
        }
        if (section.hasPath("retries")) {
            configuration.retries = section.getInt("retries");
        }
        return configuration;
    }
}
