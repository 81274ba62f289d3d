/*
 * Pairs an error message with the exception behind it; either may be null.
 */
package com.zenrivex.ruconest.data.model;

public class ServiceError {
    public String message;
    public Exception exception;

    public ServiceError(Exception ex, String message) {
        this.message = message;
        this.exception = ex;
    }
}
