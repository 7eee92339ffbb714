/*
 * Decorator around another HttpClient. execute hands the request unchanged to the delegate, then
 * passes the request's id and the delegate's response to ResponseFactory.wrapResponse and returns
 * what that gives. Exceptions from the delegate propagate as thrown, and wrapResponse is not
 * reached then. Any client, including another DelegatingHttpClient, can be the delegate.
 */
package com.albedor.android.girders.core.network.http.delegate;

import com.albedor.android.girders.core.exception.CoreException;
import com.albedor.android.girders.core.network.http.HttpClient;
import com.albedor.android.girders.core.network.http.error.CauseException;
import com.albedor.android.girders.core.network.http.error.HttpFailureException;
import com.albedor.android.girders.core.network.http.error.HttpStatusException;
import com.albedor.android.girders.core.network.http.error.WrappedException;
import com.albedor.android.girders.core.network.http.model.HttpRequest;
import com.albedor.android.girders.core.network.http.model.HttpResponse;
import com.albedor.android.girders.core.network.http.model.ResponseFactory;

/** Hands each request to another client and tags its response with the request's id. */
public final class DelegatingHttpClient implements HttpClient {

    private final HttpClient delegate;

    public DelegatingHttpClient(HttpClient delegate) {
        this.delegate = delegate;
    }

    @Override
    public HttpResponse execute(HttpRequest request) throws HttpStatusException, WrappedException,
            CauseException, HttpFailureException, CoreException {
        // The delegate runs first; request.requestId is read only after it returns.
        return ResponseFactory.wrapResponse(request.requestId, delegate.execute(request));
    }
}
