package com.albedor.android.girders.core.network.http.model;

import com.albedor.android.girders.core.network.http.RequestConfig;
import com.albedor.android.girders.core.network.http.ResponseHandler;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Can be used to define and trigger HTTP request using the
 * {@link com.albedor.android.girders.core.network.http.HttpClient}.
 */
public final class HttpRequest {

    /**
     * The target {@link URI}.
     */
    public URI uri;

    /**
     * The header of the request.
     */
    public Map<String, String> headers;

    /**
     * The content type of the data if any
     */
    public String contentType;

    /**
     * The body of the request. Only relevant for e.g. POST and PUT.
     */
    public byte[] body;

    /**
     * The method to be used, e.g. GET, POST, etc.
     */
    public String method;

    /**
     * The handler to distinguish the response.
     */
    public ResponseHandler responseHandler;

    /**
     * The options of this request, or null for the defaults.
     */
    public RequestConfig configuration;

    /**
     * A unique id to be used to identify the request. A UUID can get used as the id, e.g. generate via
     * {@link UUID#randomUUID()}
     * <p />
     * This could be used for logging purposes
     */
    public String requestId;

    public HttpRequest() {
        // Each request gets a random UUID string unless an id is passed explicitly.
        requestId = UUID.randomUUID().toString();
    }

    public HttpRequest(final URI uri) {
        requestId = UUID.randomUUID().toString();
        this.uri = uri;
    }

    public HttpRequest(final String requestId, final URI uri) {
        // The given id is used as is, null included. No UUID is generated on this path.
        this.requestId = requestId;
        this.uri = uri;
    }

    /**
     * Returns the map of header values, creating it if necessary.
     * <p />
     * The return is never null.
     *
     * @return a Map
     */
    public final Map<String, String> getHeaders() {

        // headers is public and may be assigned directly. Lazy creation only covers the null case,
        // so callers can add entries without a null check.
        if (headers == null) {
            headers = new HashMap<String, String>();
        }

        return headers;
    }
}
