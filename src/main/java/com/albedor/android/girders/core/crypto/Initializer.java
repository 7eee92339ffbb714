/*
 * Holds one lazily created SecureRandom. random() creates it on demand, so calling initialize at
 * start is optional and only moves the creation earlier.
 */
package com.albedor.android.girders.core.crypto;

import java.security.SecureRandom;

/** Sets up what the crypto classes share, once, when the application starts. */
public final class Initializer {

    private static SecureRandom random;

    private Initializer() {
    }

    public static synchronized void initialize() {
        if (random == null) {
            random = new SecureRandom();
        }
    }

    /** The shared random source for salts and IVs. */
    static synchronized SecureRandom random() {
        initialize();
        return random;
    }
}
