package com.albedor.android.wemlin.tickets.service;

/**
 * Clock abstraction for delivering the current timestamp.
 */
public interface Clock {

    /**
     * Current timestamp as a long, read through this interface by services.
     */
    long now();

}
