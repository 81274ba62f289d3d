/*
 * Describes a photo by id, name and content type, without the image bytes.
 */
package com.zenrivex.ruconest.remote.model;

public class APIPhotoSummary {

    public String content_type;
    public String id;
    public String name;

}
