/*
 * Each call to create opens the asset again and parses it as UTF-8; the stream is closed in
 * finally, even when parsing fails.
 */
package com.albedor.android.girders.core.factory;

import com.albedor.android.girders.core.io.IoUtils;
import com.albedor.android.girders.core.io.storage.FileUtils;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Builds the app's configuration from the file that ships in its assets. System properties
 * override its values, and substitutions in it are resolved against them.
 */
public final class ConfigurationFactory {

    /** The configuration file in the assets. */
    public static final String CONFIGURATION_FILE = "app.conf";

    private ConfigurationFactory() {
    }

    public static Config create() {
        InputStream in = null;
        try {
            in = FileUtils.openAsset(CONFIGURATION_FILE);
            Config file = ConfigFactory.parseReader(new InputStreamReader(in, "UTF-8"));
            // The properties come first and the file is the fallback, so a system property with
            // the same path wins. resolve() then fills in ${...} substitutions; an unresolved one
            // throws the library's ConfigException, not the IllegalStateException below.
            return ConfigFactory.parseProperties(System.getProperties()).withFallback(file).resolve();
        } catch (IOException e) {
            // A missing asset or a read error becomes an unchecked exception, so create declares
            // none.
            throw new IllegalStateException("Cannot read " + CONFIGURATION_FILE, e);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /** Drops what the configuration library keeps between two calls of create(). */
    public static void reset() {
        ConfigFactory.invalidateCaches();
    }
}
