/*
 * A static slot for the Application, written by BaseApplication and read by the file and HTTP
 * helpers; reading it before the application is constructed gives null.
 */
package com.albedor.android.girders.core.base.app;

import android.app.Application;

/**
 * Holds the running application, so that framework classes created before or outside a
 * {@link android.content.Context} can reach it.
 */
public final class ApplicationHolder {

    /** Set by {@link BaseApplication} when it is constructed; null before that. */
    public static Application instance;

    private ApplicationHolder() {
    }
}
