/*
 * Wraps another HttpClient. execute sends a request either straight to send, which calls the
 * delegate again when it fails, or through a document cache that is built lazily. The cache holds
 * byte arrays keyed by the request URI string; the synchronized documents() builds it once, and
 * all calls share it. With a cached copy, the caller gets that copy at once as a 200 response
 * while refresh runs on the TaskExecutor pool; without one, the caller waits for refresh. refresh
 * stores a new or changed body and broadcasts only when an older copy existed.
 */
package com.albedor.android.girders.addon.http;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.albedor.android.girders.core.async.task.TaskExecutor;
import com.albedor.android.girders.core.base.app.ApplicationHolder;
import com.albedor.android.girders.core.cache.BundleCacheAdapter;
import com.albedor.android.girders.core.cache.CacheEntry;
import com.albedor.android.girders.core.cache.DiskCache;
import com.albedor.android.girders.core.cache.LocalBundleCache;
import com.albedor.android.girders.core.cache.TwoLevelCache;
import com.albedor.android.girders.core.exception.CoreException;
import com.albedor.android.girders.core.network.http.HttpClient;
import com.albedor.android.girders.core.network.http.HttpConfiguration;
import com.albedor.android.girders.core.network.http.error.CauseException;
import com.albedor.android.girders.core.network.http.error.HttpFailureException;
import com.albedor.android.girders.core.network.http.error.HttpStatusException;
import com.albedor.android.girders.core.network.http.error.WrappedException;
import com.albedor.android.girders.core.network.http.model.HttpRequest;
import com.albedor.android.girders.core.network.http.model.HttpResponse;
import com.google.common.cache.Cache;

import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Applies the configuration around another client: a request whose options allow it is sent
 * again, up to the configured retries, when the network fails. A request whose options ask for
 * cached responses is answered from the documents at hand (the disk copy, else the copy bundled
 * in the assets) and refreshed from the server meanwhile; a refreshed document that differs is
 * stored and announced by its URL.
 */
public final class ConfigurableHttpClient implements HttpClient {

    /** Sent, through the app's local broadcasts, when a refreshed document differs from its copy. */
    public static final String ACTION_REFRESHED = "broadcast.refreshed";
    /** The URL of the refreshed document. */
    public static final String EXTRA_NAME = "broadcast.refreshed.name";

    /**
     * The client that actually sends; every network call, first or retried, goes to it.
     */
    private final HttpClient delegate;
    private final HttpConfiguration configuration;
    /**
     * Filled lazily by documents(); it stays null until then, and after a build that failed.
     */
    private Cache<String, CacheEntry<byte[]>> documents;

    public ConfigurableHttpClient(HttpClient delegate, HttpConfiguration configuration) {
        this.delegate = delegate;
        this.configuration = configuration;
    }

    @Override
    public HttpResponse execute(final HttpRequest request) throws HttpStatusException, WrappedException,
            CauseException, HttpFailureException, CoreException {
        // Requests without options or without the cache flag bypass the cache, as do all requests
        // when documents() returns null. documents() must run before the field is read below,
        // since that call is what builds the field.
        if (request.configuration == null || !request.configuration.cacheResponses || documents() == null) {
            return send(request);
        }
        // The full URI string is the key, so the same path with other query parameters is a
        // separate entry.
        final String key = request.uri.toString();
        final CacheEntry<byte[]> cached = documents.getIfPresent(key);
        // Nothing at hand: the caller waits for the network, and the response is stored without a
        // broadcast.
        if (cached == null) {
            return refresh(request, key, null);
        }
        // No callback is added to this task, so a failed refresh is only logged; the caller
        // already has the cached copy.
        TaskExecutor.getInstance().submit(new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    refresh(request, key, cached);
                } catch (Exception e) {
                    Log.w("ConfigurableHttpClient", "Could not refresh " + key, e);
                }
                return null;
            }
        });
        // Only status 200 and the cached body are set on this response; the headers stored in the
        // entry are not copied into it.
        HttpResponse response = new HttpResponse();
        response.setStatusCode(200);
        response.setResponseData(cached.value);
        return response;
    }

    private HttpResponse refresh(HttpRequest request, String key, CacheEntry<byte[]> cached)
            throws HttpStatusException, WrappedException, CauseException, HttpFailureException, CoreException {
        HttpResponse response = send(request);
        // The comparison is byte for byte, so an identical body leaves the entry, including its
        // stored time and headers, untouched.
        if (cached == null || !Arrays.equals(cached.value, response.getResponseData())) {
            documents.put(key, new CacheEntry<byte[]>(response.getResponseData(), System.currentTimeMillis(),
                    response.headers));
            // A first fetch is not announced; only a change to a copy the caller was already given
            // is broadcast, with the URL as the extra.
            if (cached != null) {
                LocalBroadcastManager.getInstance(ApplicationHolder.instance)
                        .sendBroadcast(new Intent(ACTION_REFRESHED).putExtra(EXTRA_NAME, key));
            }
        }
        return response;
    }

    /** The documents' two levels, or the bundled ones alone where no disk cache can be opened. */
    @SuppressWarnings("unchecked")
    private synchronized Cache<String, CacheEntry<byte[]>> documents() {
        // The build happens only while the field is null. If the bundle fails to load, the field
        // stays null and every later call tries again.
        if (documents == null && configuration.documents != null) {
            try {
                // The bundled copies are opened first; an IOException here leaves no cache at all.
                Cache bundled = new BundleCacheAdapter(new LocalBundleCache(configuration.documents,
                        configuration.documentsBaseUrl, "mapping.properties"));
                try {
                    // The disk cache sits in front and the bundled copies behind it; any failure
                    // to open the disk cache falls back to the bundle alone.
                    documents = new TwoLevelCache(new DiskCache(configuration.documents,
                            configuration.documentsCacheSize), bundled);
                } catch (Exception e) {
                    Log.w("ConfigurableHttpClient", "No disk cache for the documents", e);
                    documents = bundled;
                }
            } catch (java.io.IOException e) {
                Log.w("ConfigurableHttpClient", "No bundled documents", e);
            }
        }
        return documents;
    }

    private HttpResponse send(HttpRequest request) throws HttpStatusException, WrappedException,
            CauseException, HttpFailureException, CoreException {
        // Retries apply only when the request's own options ask for them. For example, with
        // configuration.retries set to 2, attempts 0 and 1 swallow a WrappedException and attempt
        // 2 rethrows it, so the delegate is called up to three times.
        int retries = request.configuration != null && request.configuration.retryOnFailure
                ? configuration.retries : 0;
        for (int attempt = 0; ; attempt++) {
            try {
                return delegate.execute(request);
            } catch (WrappedException e) {
                if (attempt >= retries) {
                    throw e;
                }
            }
        }
    }
}
