package com.albedor.android.wemlin.tickets.service.station.model;

/**
 * The exception to be thrown if a station cannot be found.
 */
public class StationNotFoundException
        extends Exception {

    /**
     * @see Exception#Exception()
     */
    public StationNotFoundException() {
        // Message and cause both stay null with this constructor.
        super();
    }

    /**
     * @see Exception#Exception(String)
     */
    public StationNotFoundException(String message) {
        super(message);
    }
}
