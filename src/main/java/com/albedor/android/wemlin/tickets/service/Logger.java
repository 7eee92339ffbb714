package com.albedor.android.wemlin.tickets.service;

/**
 * Logging abstraction used by the services.
 */
public interface Logger {

    /**
     * Every call takes the id of the reporting service alongside the message.
     */
    void info(String serviceId, String message);

    void warn(String serviceId, String message);

    void error(String serviceId, String message, Exception e);
}
