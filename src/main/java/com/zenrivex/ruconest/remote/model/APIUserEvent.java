/*
 * Pairs an event type with an event id, both given at construction.
 */
package com.zenrivex.ruconest.remote.model;

public class APIUserEvent {

    public String event_type;
    public String event_id;

    public APIUserEvent(String eventType, String eventId) {
        event_type = eventType;
        event_id = eventId;
    }
}
