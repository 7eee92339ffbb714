package com.albedor.android.girders.addon.http;

import com.albedor.android.girders.core.exception.CoreException;
import com.albedor.android.girders.core.network.http.HttpClient;
import com.albedor.android.girders.core.network.http.HttpConfiguration;
import com.albedor.android.girders.core.network.http.error.CauseException;
import com.albedor.android.girders.core.network.http.error.HttpFailureException;
import com.albedor.android.girders.core.network.http.error.HttpStatusException;
import com.albedor.android.girders.core.network.http.error.WrappedException;
import com.albedor.android.girders.core.network.http.model.HttpRequest;
import com.albedor.android.girders.core.network.http.model.HttpResponse;

/**
 * Applies the configuration around another client: a request whose options allow it is sent
 * again, up to the configured retries, when the network fails.
 */
public final class ConfigurableHttpClient implements HttpClient {

    private final HttpClient delegate;
    private final HttpConfiguration configuration;

    public ConfigurableHttpClient(HttpClient delegate, HttpConfiguration configuration) {
        this.delegate = delegate;
        this.configuration = configuration;
    }

    @Override
    public HttpResponse execute(HttpRequest request) throws HttpStatusException, WrappedException,
            CauseException, HttpFailureException, CoreException {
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
