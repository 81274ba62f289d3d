/*
 * Wraps a single ProfilePhoto in the field profile_photo.
 */
package com.zenrivex.ruconest.remote.model;

public class PostProfilePhoto {
    public ProfilePhoto profile_photo;
}
