/*
 * Holds the same fields as RemoteUidlessPhoto plus an updated_at string, and is used as the
 * element of photo arrays.
 */
package com.zenrivex.ruconest.remote.model;

public class RemoteUidlessPhotos {
    public String name;
    public String content_type;
    public String body;
    public String updated_at;
}
