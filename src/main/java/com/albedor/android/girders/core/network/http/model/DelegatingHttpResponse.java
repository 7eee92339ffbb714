package com.albedor.android.girders.core.network.http.model;

import java.util.Map;

/**
 * A wrapping implementation of an {@link HttpResponse}.
 * <p/>
 * This implementation will return the response of the delegate.
 */
public final class DelegatingHttpResponse extends HttpResponse {

    /**
     * The request ID of the wrapped response
     */
    private String requestId;

    /**
     * The delegate to use
     */
    public HttpResponse response;

    /**
     * Creates a new wrapped response with the given delegate.
     *
     * @param requestId - the request id to use
     * @param delegate - the delegate, must not be null
     */
    public DelegatingHttpResponse(final String requestId, final HttpResponse delegate) {
        // No null check here. A null delegate fails with a NullPointerException at the first
        // forwarded call.
        this.requestId = requestId;
        // The delegate is shared, not copied. Writes through this wrapper and direct writes to the
        // delegate are seen by both.
        this.response = delegate;
    }

    @Override
    public Object getResponseObject() {
        // Reads go to the delegate. The private fields inherited from HttpResponse stay unset on
        // the wrapper.
        Object responseObject = response.getResponseObject();
        return responseObject;
    }

    @Override
    public void setResponseObject(final Object responseObject) {
        response.setResponseObject(responseObject);
    }

    @Override
    public void setContentType(final String contentType) {
        response.setContentType(contentType);
    }

    @Override
    public byte[] getResponseData() {
        byte[] responseData = response.getResponseData();
        return responseData;
    }

    @Override
    public void setResponseData(final byte[] responseData) {
        response.setResponseData(responseData);
    }

    @Override
    public int getStatusCode() {
        int statusCode = response.getStatusCode();
        return statusCode;
    }

    @Override
    public void setStatusCode(final int statusCode) {
        response.setStatusCode(statusCode);
    }

    @Override
    public String getStatusReasonPhrase() {
        String statusReasonPhrase = response.getStatusReasonPhrase();
        return statusReasonPhrase;
    }

    @Override
    public void setStatusReasonPhrase(final String statusReasonPhrase) {
        response.setStatusReasonPhrase(statusReasonPhrase);
    }

    @Override
    public void setHeaders(final Map<String, String> headers) {
        // Headers land on the delegate. The public headers field of this wrapper itself stays
        // null.
        response.setHeaders(headers);
    }
}
