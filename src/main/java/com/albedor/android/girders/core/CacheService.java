/*
 * Bound Android service whose onBind hands every client the same LocalBinder instance. It also
 * holds a single-threaded listening executor, a public list of string entries and a Handler, all
 * created along with the service object.
 */
package com.albedor.android.girders.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class CacheService extends Service {

    private ListeningExecutorService executor = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor());
    public List<String> entries = new ArrayList<>();

    private final IBinder binder = new LocalBinder();
    /**
     * The no-argument Handler attaches to the Looper of the thread that constructs the service.
     */
    private Handler handler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Binder handed out to clients of this service. */
    public final class LocalBinder extends Binder {
    }

}
