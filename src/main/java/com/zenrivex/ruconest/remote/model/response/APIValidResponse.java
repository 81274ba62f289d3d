/*
 * Holds a single boolean valid flag, which stays false when it is never assigned.
 */
package com.zenrivex.ruconest.remote.model.response;

public class APIValidResponse {

    public boolean valid;
}
