/*
 * Holds the HTTP settings as public mutable fields with defaults, built by fromConfig from one
 * Typesafe Config section. A key that is absent keeps its default, and StandardHttpClient applies
 * the two timeouts to every connection it opens.
 */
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
    /** The assets folder of the documents whose responses are cached; none if not set. */
    public String documents;
    /** The URL the documents' names follow. */
    public String documentsBaseUrl;
    /** In bytes, the most that the disk copies of the documents take. */
    public long documentsCacheSize = 1024 * 1024;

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
        // If documents is present, documents.assets, documents.baseUrl and documents.cacheSize
        // must all be present too, because Typesafe Config's getters throw on a missing path.
        // Without documents, documents and documentsBaseUrl stay null and the cache size stays
        // 1024 * 1024 = 1048576 bytes.
        if (section.hasPath("documents")) {
            configuration.documents = section.getString("documents.assets");
            configuration.documentsBaseUrl = section.getString("documents.baseUrl");
            configuration.documentsCacheSize = section.getLong("documents.cacheSize");
        }
        return configuration;
    }
}
