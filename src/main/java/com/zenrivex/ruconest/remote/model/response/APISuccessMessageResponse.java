/*
 * Holds a minimal result made of a boolean success flag and a message.
 */
package com.zenrivex.ruconest.remote.model.response;

public class APISuccessMessageResponse {

    public boolean success;
    public String message;
}
