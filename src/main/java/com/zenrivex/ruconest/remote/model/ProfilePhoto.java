package com.zenrivex.ruconest.remote.model;

/**
 * The profile photo sent to the server under PostProfilePhoto.profile_photo. The field names are
 * the JSON keys; body is the Base64 image data.
 */
public class ProfilePhoto {
    private String name;
    private String content_type;
    private String body;
    private String id;

    public void setName(String name) {
        this.name = name;
    }

    public void setContentType(String contentType) {
        this.content_type = contentType;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setId(String id) {
        this.id = id;
    }
}
