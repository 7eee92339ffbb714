package com.albedor.android.girders.core.network.http.model;

/**
 * A factory used to instantiate an {@link HttpResponse} with a given
 * {@link HttpResponse} as the delegate.
 */
public final class ResponseFactory {

    /**
     * Returns a new and wrapped {@link HttpResponse} instance that delegates to {@code delegate}.
     *
     * @param delegate the {@link HttpResponse} being used as a delegate, pass null to get a null result
     * @param requestId - the request id to use
     * @return the new {@link HttpResponse} or null if delegate was null
     */
    public static HttpResponse wrapResponse(final String requestId, final HttpResponse delegate) {
        // Null passes through as null. Any other delegate gets a fresh wrapper, so wrapping an
        // already wrapped response nests two layers.
        return delegate != null ? new DelegatingHttpResponse(requestId, delegate) : null;
    }
}
