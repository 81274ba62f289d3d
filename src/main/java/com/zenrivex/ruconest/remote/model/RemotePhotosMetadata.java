/*
 * Holds the same fields as RemotePhoto except the body, so it carries metadata without image
 * content.
 */
package com.zenrivex.ruconest.remote.model;

public class RemotePhotosMetadata {
    public String name;
    public String content_type;
    public String updated_at;
    public String id;
}
