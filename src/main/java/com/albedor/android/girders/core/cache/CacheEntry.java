/*
 * Pairs a cached value with its last-modified time and a private copy of its response headers,
 * which the getters look up by exact, case-sensitive name.
 */
package com.albedor.android.girders.core.cache;

import org.apache.http.Header;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class CacheEntry<T> {
    public final T value;
    public final long lastModified;
    private Map<String, String> headers;

    public CacheEntry(final T value, long lastModified,
            final Map<String, String> headers) {
        this.value = value;
        this.lastModified = lastModified;
        // Copies the caller's map, so later changes to it do not affect this entry; null becomes
        // an empty map.
        this.headers = headers != null ? new HashMap<String, String>(headers) : Collections.<String, String> emptyMap();
    }

    public static Map<String, String> headersToMap(Header[] headers) {
        Map<String, String> result;
        if (headers == null) {
            result = Collections.emptyMap();
        } else {
            result = new HashMap<String, String>(headers.length);
            // When several headers share a name, the last one wins.
            for (Header header : headers) {
                result.put(header.getName(), header.getValue());
            }
        }

        return result;
    }

    public final String getLastModifiedHeader() {
        return headers != null ? headers.get("Last-Modified") : null;
    }

    public final String getETag() {
        return headers != null ? headers.get("ETag") : null;
    }

    public final String getContentType() {
        return headers != null ? headers.get("Content-Type") : null;
    }

    public final Map<String, String> getHeaders() {
        // Returns a fresh copy on each call, so callers cannot change the stored headers.
        return headers != null ? new HashMap<String, String>(headers) : null;
    }
}
