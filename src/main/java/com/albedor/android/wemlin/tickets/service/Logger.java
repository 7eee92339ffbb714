package com.albedor.android.wemlin.tickets.service;

/**
 * Logging abstraction used by the services.
 */
public interface Logger {

    /**
     * Every call takes the id of the reporting service alongside the message.
     */
    void info(String message, String serviceId);

    void warn(String message, String serviceId);

    void error(String message, String serviceId, Exception e);
}
