/*
 * One photo of a tracker entry, with body holding Base64 image bytes.
 */
package com.zenrivex.ruconest.remote.model;

public class APIPhoto {

    public String body;
    public String content_type;
    public String id;
    public String name;

}
