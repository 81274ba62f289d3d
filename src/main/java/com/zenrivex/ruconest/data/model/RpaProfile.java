/*
 * Plain holder of a profile's contact details, biography and photo.
 */
package com.zenrivex.ruconest.data.model;

public class RpaProfile {
    public String name;
    public String phone;
    public String email;
    public Photo photo;
    public String bio;

    public RpaProfile() {
    }
}
