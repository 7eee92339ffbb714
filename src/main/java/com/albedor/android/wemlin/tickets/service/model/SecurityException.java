/*
 * Unchecked exception with a message. Within this package it shadows java.lang.SecurityException.
 */
package com.albedor.android.wemlin.tickets.service.model;

public class SecurityException extends RuntimeException {

    public SecurityException(String msg) {
        super(msg);
    }

}
