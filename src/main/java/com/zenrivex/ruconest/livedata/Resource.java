package com.zenrivex.ruconest.livedata;

/**
 * A value together with the state of the work that produced it. On ERROR, data is null and
 * message holds the error text; on LOADING, both are usually null.
 */
public class Resource<T> {
    public final Status status;
    public final T data;
    public final String message;

    public Resource(Status status, T data, String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }
}
