/*
 * Holds a photo's name, content type and body, without an id or update time.
 */
package com.zenrivex.ruconest.remote.model;

public class RemoteUidlessPhoto {
    public String name;
    public String content_type;
    public String body;
}
