/*
 * Holds a photo's name, content type, body, update time and id.
 */
package com.zenrivex.ruconest.remote.model;

public class RemotePhoto {
    public String name;
    public String content_type;
    public String body;
    public String updated_at;
    public String id;
}
