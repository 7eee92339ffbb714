/*
 * Passes each Logger call through to android.util.Log at the matching level (error, info or warn),
 * keeping the given tag and message unchanged.
 */
package com.albedor.android.wemlin.tickets.ui.logging;

import android.util.Log;

import com.albedor.android.wemlin.tickets.service.Logger;

public final class AndroidLogger implements Logger {

    @Override
    public final void error(final String logTag, final String message, final Exception exception) {
        Log.e(logTag, message, exception);
    }

    @Override
    public final void info(final String logTag, final String message) {
        Log.i(logTag, message);
    }

    @Override
    public final void warn(final String logTag, final String message) {
        Log.w(logTag, message);
    }
}
