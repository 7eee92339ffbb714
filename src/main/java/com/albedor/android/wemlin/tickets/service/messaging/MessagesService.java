package com.albedor.android.wemlin.tickets.service.messaging;

import com.albedor.android.girders.core.exception.CoreException;
import com.albedor.android.girders.core.network.http.HttpClient;
import com.albedor.android.girders.core.network.http.error.HttpException;
import com.albedor.android.girders.core.network.http.error.HttpFailureException;
import com.albedor.android.wemlin.tickets.service.messaging.models.MessagesModel;
import com.albedor.android.wemlin.tickets.service.station.BaseStationService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.StringReader;
import java.net.URISyntaxException;

public final class MessagesService extends BaseStationService {

    private static final Gson gson;
    public MessagesModel messages;

    // JSON parser with a fixed date pattern for all date types. The pattern has no time zone or
    // fractional seconds, so dates are read in whatever zone the date adapter applies.
    static {
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
    }

    /**
     * Instances are created only through fetch.
     */
    private MessagesService(HttpClient httpClient) {
        super(httpClient);
    }

    /**
     * Fetches and parses the messages at url. Any failure, including a runtime parse error,
     * surfaces as HttpFailureException wrapping the cause.
     */
    public static MessagesService fetch(String url, HttpClient httpClient) throws HttpFailureException {
        MessagesService msgService = new MessagesService(httpClient);
        try {
            String data = msgService.fetchUrl(url);

            msgService.messages = gson.fromJson(new StringReader(data), MessagesModel.class);

        } catch (RuntimeException | HttpException | CoreException | IOException | URISyntaxException e) {
            throw new HttpFailureException(e);
        }

        return msgService;
    }
}
