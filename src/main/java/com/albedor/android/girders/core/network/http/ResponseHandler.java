package com.albedor.android.girders.core.network.http;

/**
 * Turns a response into the object that {@link
 * com.albedor.android.girders.core.network.http.model.HttpResponse#getResponseObject()} returns.
 */
public interface ResponseHandler {
}
