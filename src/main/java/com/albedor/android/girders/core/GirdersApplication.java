package com.albedor.android.girders.core;

import android.content.pm.PackageManager;

import com.albedor.android.girders.core.base.app.ApplicationHolder;
import com.albedor.android.girders.core.base.app.BaseApplication;
import com.albedor.android.girders.core.crypto.Initializer;
import com.albedor.android.girders.core.factory.ConfigurationFactory;
import com.albedor.android.girders.core.storage.preferences.Preferences;
import com.typesafe.config.Config;

public class GirdersApplication extends BaseApplication {

    private String versionName = null;
    private Config config = null;

    public Preferences preferences = new Preferences();

    @Override
    public void onCreate() {
        super.onCreate();
        Initializer.initialize();
    }

    // Convenience access method
    public static GirdersApplication getInstance () {
        // Returns null while ApplicationHolder.instance is null.
        return (GirdersApplication) ApplicationHolder.instance;
    }

    public final String getVersionName() {
        // A failed lookup leaves versionName null. The lookup then repeats on the next call, and
        // callers must handle null.
        if (versionName == null) {
            try {
                versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                versionName = null;
            }
        }

        return versionName;
    }

    /**
     * Synchronized together with clearConfig, so a reset cannot interleave with creation.
     */
    public final synchronized Config getConfig() {
        if (config == null) {
            config = ConfigurationFactory.create();
        }

        return config;
    }

    /**
     * Drops the configuration, so that it is created anew on the next access.
     */
    public final synchronized void clearConfig() {
        // The next getConfig call builds a new one. Holders of the old reference keep using it.
        config = null;
        ConfigurationFactory.reset();
    }
}
