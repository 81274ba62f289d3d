/*
 * Holds a result like APISuccessIdMessageResponse, but the identifier arrives under the id key
 * instead of uuid.
 */
package com.zenrivex.ruconest.remote.model.response;

public class APISuccessIdResponse {

    public boolean success;
    public String id;
    public String message;
}
