/*
 * Base for station services that download a text resource through a shared HttpClient. Subclasses
 * pass the client to the constructor and call fetchUrl. fetchUrl builds a request with response
 * caching turned on, executes it, and decodes the body as UTF-8. Failures surface as the checked
 * exceptions of URI parsing, the client, and decoding.
 */
package com.albedor.android.wemlin.tickets.service.station;

import com.albedor.android.girders.core.network.http.HttpClient;
import com.albedor.android.girders.core.network.http.RequestConfig;
import com.albedor.android.girders.core.network.http.error.HttpException;
import com.albedor.android.girders.core.network.http.error.HttpFailureException;
import com.albedor.android.girders.core.network.http.model.HttpRequest;
import com.albedor.android.girders.core.network.http.model.HttpResponse;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

public abstract class BaseStationService {

    /**
     * Used for fetching the station data.
     */
    private HttpClient httpClient;

    public BaseStationService(HttpClient httpClient) {
        this.httpClient = httpClient;
    }


    /**
     * The url must parse as a URI, otherwise URISyntaxException is thrown before any request is
     * built.
     */
    public final String fetchUrl(String url) throws URISyntaxException, com.albedor.android.girders.core.exception.CoreException, IOException, HttpException, HttpFailureException {
        URI uri = new URI(url);
        HttpRequest httpRequest = new HttpRequest();
        RequestConfig requestConfiguration = new RequestConfig();
        requestConfiguration.cacheResponses = true;
        httpRequest.configuration = requestConfiguration;
        httpRequest.uri = uri;
        HttpResponse httpResponse = httpClient.execute(httpRequest);

        byte[] responseData = httpResponse.getResponseData();
        // The charset is fixed to UTF-8 whatever the response carries; this String constructor can
        // throw UnsupportedEncodingException, an IOException.
        return new String(responseData, "UTF-8");
    }

}
