/*
 * Holds a result with a success flag and a message, returning the identifier under the uuid key.
 */
package com.zenrivex.ruconest.remote.model.response;

public class APISuccessIdMessageResponse {

    public boolean success;
    public String uuid;
    public String message;
}
