/*
 * Contract that every HTTP client here shares: one call takes a request and returns its response
 * or throws. StandardHttpClient sends requests itself and DelegatingHttpClient hands them to
 * another client, so clients can be stacked behind this type.
 */
package com.albedor.android.girders.core.network.http;

import com.albedor.android.girders.core.exception.CoreException;
import com.albedor.android.girders.core.network.http.error.CauseException;
import com.albedor.android.girders.core.network.http.error.HttpFailureException;
import com.albedor.android.girders.core.network.http.error.HttpStatusException;
import com.albedor.android.girders.core.network.http.error.WrappedException;
import com.albedor.android.girders.core.network.http.model.HttpRequest;
import com.albedor.android.girders.core.network.http.model.HttpResponse;

/**
 * Sends a request. A status outside 2xx is an HttpStatusException, a failure of the connection
 * a WrappedException, a request that can't be sent as it stands a CoreException.
 */
public interface HttpClient {

    HttpResponse execute(HttpRequest request) throws HttpStatusException, WrappedException,
            CauseException, HttpFailureException, CoreException;
}
