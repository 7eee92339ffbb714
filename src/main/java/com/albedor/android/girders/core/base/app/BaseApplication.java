/*
 * Sets the holder both in the constructor and in onCreate, so the holder is filled as early as
 * possible and still points at this instance once the framework calls onCreate.
 */
package com.albedor.android.girders.core.base.app;

import android.app.Application;

/**
 * Base of the framework's application: registers itself in {@link ApplicationHolder} as soon as
 * it is constructed, before the fields of subclasses are initialised.
 */
public class BaseApplication extends Application {

    public BaseApplication() {
        ApplicationHolder.instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationHolder.instance = this;
    }
}
