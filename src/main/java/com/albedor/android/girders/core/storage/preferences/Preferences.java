/*
 * Typed reads and writes of single keys in the default SharedPreferences. Each getter passes its
 * default through, returned when the key is absent. Each put or remove opens its own editor and
 * calls apply, so the change is visible to reads at once and reaches the disk in the background.
 */
package com.albedor.android.girders.core.storage.preferences;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.albedor.android.girders.core.base.app.ApplicationHolder;

/**
 * The application's shared preferences. Every instance reads and writes the one default store,
 * which is looked up on each call: instances may be created while the application is still being
 * constructed.
 */
public class Preferences {

    private SharedPreferences store() {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationHolder.instance);
    }

    public String getString(String key, String defaultValue) {
        return store().getString(key, defaultValue);
    }

    /**
     * A value of another type under the same key is replaced. A getter of the wrong type, such as
     * getInt on a key holding a string, throws ClassCastException.
     */
    public void putString(String key, String value) {
        store().edit().putString(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return store().getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        store().edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return store().getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        store().edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        store().edit().remove(key).apply();
    }
}
