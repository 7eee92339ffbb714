/*
 * Per-request switches. A request without one gets these defaults in StandardHttpClient: redirects
 * followed, system proxy used, responses not cached.
 */
package com.albedor.android.girders.core.network.http;

/** Options of one request, as the HTTP clients apply them. */
public final class RequestConfig {
    /** Repeat the request, up to the configured retries, when the network fails. */
    public boolean retryOnFailure;
    public boolean followRedirects = true;
    public boolean useCookies;
    public boolean cacheResponses;
    public boolean verifySsl = true;
    public boolean useProxy = true;
}
