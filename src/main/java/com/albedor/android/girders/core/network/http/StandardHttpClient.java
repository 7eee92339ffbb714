/*
 * Sends one request per call over HttpURLConnection and returns the whole response in memory. It
 * opens the connection with or without the system proxy, applies the configured timeouts and the
 * request's options, headers and body, then reads the status. Only a 2xx status yields an
 * HttpResponse holding the status, reason, content type, one value per header and the full body.
 * Any other status becomes an HttpStatusException and any IOException a WrappedException, and the
 * connection is disconnected on every path.
 */
package com.albedor.android.girders.core.network.http;

import com.albedor.android.girders.core.exception.CoreException;
import com.albedor.android.girders.core.io.IoUtils;
import com.albedor.android.girders.core.network.http.error.HttpStatusException;
import com.albedor.android.girders.core.network.http.error.WrappedException;
import com.albedor.android.girders.core.network.http.model.HttpRequest;
import com.albedor.android.girders.core.network.http.model.HttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends requests with {@link HttpURLConnection}. Without a method, a request with a body is a
 * POST and one without a GET.
 */
public final class StandardHttpClient implements HttpClient {

    /**
     * Shared by all requests; only its two timeouts are read here.
     */
    private final HttpConfiguration configuration;

    public StandardHttpClient(HttpConfiguration configuration) {
        this.configuration = configuration;
    }

    @Override
    public HttpResponse execute(HttpRequest request) throws HttpStatusException, WrappedException, CoreException {
        // Checked before anything is opened, so a request without a URI fails with CoreException
        // rather than a NullPointerException from toURL.
        if (request.uri == null) {
            throw new CoreException("Request without uri");
        }
        RequestConfig options = request.configuration != null ? request.configuration : new RequestConfig();
        // Declared outside the try so that finally can disconnect it. It stays null if opening
        // fails, and then nothing is disconnected.
        HttpURLConnection connection = null;
        try {
            URLConnection urlConnection = options.useProxy ? request.uri.toURL().openConnection()
                    : request.uri.toURL().openConnection(Proxy.NO_PROXY);
            // A file: or jar: URI opens a non-HTTP connection, which is rejected here before any
            // method or header is set.
            if (!(urlConnection instanceof HttpURLConnection)) {
                throw new CoreException("Not an HTTP uri: " + request.uri);
            }
            connection = (HttpURLConnection) urlConnection;
            connection.setConnectTimeout(configuration.connectTimeout);
            connection.setReadTimeout(configuration.readTimeout);
            connection.setInstanceFollowRedirects(options.followRedirects);
            connection.setUseCaches(options.cacheResponses);
            // An explicit method wins. Otherwise the body decides: no method with a body gives
            // POST, and neither gives GET.
            connection.setRequestMethod(request.method != null ? request.method
                    : request.body != null ? "POST" : "GET");
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Set after the header map, so a non-null contentType replaces any Content-Type entry
            // that came from getHeaders.
            if (request.contentType != null) {
                connection.setRequestProperty("Content-Type", request.contentType);
            }
            // The body is written and its stream closed before getResponseCode. The stream is
            // closed even when the write fails.
            if (request.body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(request.body);
                } finally {
                    out.close();
                }
            }

            int status = connection.getResponseCode();
            // For example, a 304, or a 302 that is not followed because followRedirects is false,
            // is thrown with its reason phrase, and the body is never read.
            if (status < 200 || status >= 300) {
                throw new HttpStatusException(connection.getResponseMessage(), status);
            }
            HttpResponse response = new HttpResponse();
            response.setStatusCode(status);
            response.setStatusReasonPhrase(connection.getResponseMessage());
            response.setContentType(connection.getContentType());
            Map<String, String> headers = new HashMap<String, String>();
            // HttpURLConnection reports the status line under a null key, which is skipped here.
            // For a header sent more than once, only the first value in its list is kept.
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            response.setHeaders(headers);
            // The whole body is read into memory before returning, and the stream is closed
            // quietly even if reading fails.
            InputStream in = connection.getInputStream();
            try {
                response.setResponseData(IoUtils.readFully(in));
            } finally {
                IoUtils.closeQuietly(in);
            }
            return response;
        } catch (IOException e) {
            throw new WrappedException(e);
        } finally {
            // Runs on success and on failure alike, once the connection object exists.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
