/*
 * A checked exception with only a message; ConfigurableHttpClient passes it through without
 * retrying.
 */
package com.albedor.android.girders.core.exception;

/** A request could not be made: it was incomplete or not understood by the framework. */
public class CoreException extends Exception {

    public CoreException(String message) {
        super(message);
    }
}
