package com.albedor.android.girders.core;

import android.content.pm.PackageManager;

import com.albedor.android.girders.core.base.app.ApplicationHolder;
import com.albedor.android.girders.core.base.app.BaseApplication;
import com.albedor.android.girders.core.crypto.Initializer;
import com.albedor.android.girders.core.factory.CacheFactory;
import com.albedor.android.girders.core.storage.preferences.Preferences;
import com.typesafe.config.Config;

public class GirdersApplication extends BaseApplication {

    private String versionName = null;
    private Config cache = null;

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
     * Synchronized together with clearCache, so a reset cannot interleave with creation.
     */
    public final synchronized Config getCache() {
        if (cache == null) {
            cache = CacheFactory.create();
        }

        return cache;
    }

    /**
     * Drops the cache, so that it is created anew on the next access.
     */
    public final synchronized void clearCache() {
        // The next getCache call builds a new cache. Holders of the old reference keep using it.
        cache = null;
        CacheFactory.reset();
    }
}
