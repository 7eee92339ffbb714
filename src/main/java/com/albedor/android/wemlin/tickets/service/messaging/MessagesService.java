package com.albedor.android.wemlin.tickets.service.messaging;

import com.a.b.b.i;
import com.a.b.f;
import com.a.b.g;
import com.a.b.v;
import com.a.b.x;
import com.albedor.android.girders.core.exception.CoreException;
import com.albedor.android.girders.core.network.http.HttpClient;
import com.albedor.android.girders.core.network.http.error.HttpException;
import com.albedor.android.girders.core.network.http.error.HttpFailureException;
import com.albedor.android.wemlin.tickets.service.messaging.models.MessagesModel;
import com.albedor.android.wemlin.tickets.service.station.BaseStationService;

import java.io.IOException;
import java.io.StringReader;
import java.net.URISyntaxException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class MessagesService extends BaseStationService {

    private static final f gson;
    public MessagesModel messages;

    // JSON parser with a fixed date pattern for all date types
    static {
        g builder = new g();
        // The pattern has no time zone or fractional seconds, so dates are read in whatever zone
        // the date adapter applies.
        builder.h = "yyyy-MM-dd'T'HH:mm:ss";
        List<x> factories = new ArrayList<>();
        factories.addAll(builder.e);
        // The first factory list is reversed before the second list is appended. The date adapters
        // always go after both.
        Collections.reverse(factories);
        factories.addAll(builder.f);
        String datePattern = builder.h;
        int dateStyle = builder.i;
        int timeStyle = builder.j;
        com.a.b.a_2 dateTypeAdapter;
        // The pattern set above is not blank, so this branch always runs. Date, Timestamp and
        // java.sql.Date then share one adapter.
        if (datePattern != null && !"".equals(datePattern.trim())) {
            dateTypeAdapter = new com.a.b.a_2(datePattern);
            factories.add(v.a(com.a.b.c.a_2.a(Date.class), dateTypeAdapter));
            factories.add(v.a(com.a.b.c.a_2.a(Timestamp.class), dateTypeAdapter));
            factories.add(v.a(com.a.b.c.a_2.a(java.sql.Date.class), dateTypeAdapter));
        } else if (dateStyle != 2 && timeStyle != 2) {
            dateTypeAdapter = new com.a.b.a_2(dateStyle, timeStyle);
            factories.add(v.a(com.a.b.c.a_2.a(Date.class), dateTypeAdapter));
            factories.add(v.a(com.a.b.c.a_2.a(Timestamp.class), dateTypeAdapter));
            factories.add(v.a(com.a.b.c.a_2.a(java.sql.Date.class), dateTypeAdapter));
        }
        gson = new f(builder.a, builder.c, builder.d_3, builder.g, builder.k, builder.o, builder.m, builder.n, builder.l, builder.b, factories);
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

            StringReader reader = new StringReader(data);
            com.a.b.d.a_2 jsonReader = new com.a.b.d.a_2(reader);
            Object parsed = gson.a(jsonReader, MessagesModel.class);
            f.a(parsed, jsonReader);
            // The parsed result is cast to MessagesModel before it is stored on the new service.
            msgService.messages = (MessagesModel) i.a(MessagesModel.class).cast(parsed);

        } catch (RuntimeException | HttpException | CoreException | IOException | URISyntaxException e) {
            throw new HttpFailureException(e);
        }

        return msgService;
    }
}
