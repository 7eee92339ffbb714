/*
 * Answers whether the device is online by asking the platform connectivity service, reached
 * through ApplicationHolder.instance. It returns false when the service, an active network or that
 * network's connection is missing.
 */
package com.albedor.android.girders.core.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.albedor.android.girders.core.base.app.ApplicationHolder;

/** The device's network state. */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /** Whether the device has a connected network. */
    public static boolean isOnline() {
        // ApplicationHolder.instance must be set before the first call, or this line throws.
        ConnectivityManager manager = (ConnectivityManager) ApplicationHolder.instance
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        return network != null && network.isConnected();
    }
}
