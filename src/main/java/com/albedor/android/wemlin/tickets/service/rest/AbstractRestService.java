package com.albedor.android.wemlin.tickets.service.rest;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.util.EntityUtils;

import com.albedor.android.girders.core.exception.CoreException;
import com.albedor.android.girders.core.network.http.HttpClient;
import com.albedor.android.girders.core.network.http.RequestConfig;
import com.albedor.android.girders.core.network.http.error.CauseException;
import com.albedor.android.girders.core.network.http.error.HttpFailureException;
import com.albedor.android.girders.core.network.http.error.HttpStatusException;
import com.albedor.android.girders.core.network.http.error.WrappedException;
import com.albedor.android.girders.core.network.http.model.HttpRequest;
import com.albedor.android.girders.core.network.http.model.HttpResponse;
import com.albedor.android.wemlin.tickets.service.Logger;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

/**
 * This is the abstract REST service class which interacts with the server. It contains methods for
 * preparing and sending requests.
 */
public abstract class AbstractRestService {

    /**
     * One config is shared by every request this instance sends, so changing a flag affects all of
     * them.
     */
    private final RequestConfig requestConfig = new RequestConfig();
    private Logger log;

    private HttpClient httpClient;

    public AbstractRestService(Logger log, HttpClient httpClient) {
        this.log = log;
        this.httpClient = httpClient;
        // Every request retries on failure, verifies SSL, and never follows redirects or uses
        // cookies, response caching or a proxy.
        this.requestConfig.retryOnFailure = true;
        this.requestConfig.followRedirects = false;
        this.requestConfig.useCookies = false;
        this.requestConfig.cacheResponses = false;
        this.requestConfig.verifySsl = true;
        this.requestConfig.useProxy = false;
    }

    /**
     * Sends the request to the Server.
     * 
     * @param url
     *            Server to send the request
     * @param pairs
     *            Pairs to send in the request
     * @return The Returned response from the server.
     * @throws IOException
     *             If any problems occurred.
     */
    final String sendRequest(URL url, List<NameValuePair> pairs) throws IOException {
        String response = null;
        HttpResponse httpResponse;
        URI uri = null;
        try {
            // A URL that is not a valid URI is reported as IOException, so callers handle a single
            // exception type.
            uri = new URI(url.toExternalForm());
        } catch (URISyntaxException e) {
            throw new IOException("Uri not correct", e);
        }
        try {
            HttpRequest request = new HttpRequest();
            request.uri = uri;
            request.configuration = requestConfig;

            // The pairs are sent as a UTF-8 form-encoded body.
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairs, "UTF-8");

            request.method = "POST";
            request.contentType = "application/x-www-form-urlencoded";
            request.body = EntityUtils.toByteArray(entity);

            httpResponse = httpClient.execute(request);
        } catch (RuntimeException e) {
            log.info("AbstractRestService", "Error getting response from '" + url + "'");
            throw new IOException(e);
        } catch (HttpFailureException e) {
            log.info("AbstractRestService", "Error getting response from '" + url + "'");
            throw new IOException(e);
        } catch (CoreException e) {
            log.info("AbstractRestService", "Error getting response from '" + url + "'");
            throw new IOException(e);
        } catch (HttpStatusException e) {
            log.info("AbstractRestService", "Error getting response from '" + url + "'");
            throw new IOException(e);
        } catch (WrappedException e) {
            log.info("AbstractRestService", "Error getting response from '" + url + "'");
            throw new IOException(e);
        } catch (CauseException e) {
            log.info("AbstractRestService", "Error getting response from '" + url + "'");
            throw new IOException(e);
        }
        // The body is decoded as UTF-8 whatever charset the server declares.
        response = new String(httpResponse.getResponseData(), "UTF-8");

        return response;
    }

    /**
     * Checks for the formatting of the URL and the protocol used in the request and returns it.
     * 
     * @param requestedUrl
     *            The requested URL
     * @return The indicated URL, or null if it is malformed.
     */
    protected final URL createUrl(String requestedUrl) {
        // Returns null after logging when the string is malformed; sendRequest dereferences its
        // URL, so callers must check for null first.
        URL url = null;

        try {
            url = new URL(requestedUrl);
        } catch (MalformedURLException e) {
            log.error("AbstractRestService", "Error constructing url '" + requestedUrl + "'", e);
        }

        return url;
    }

}
