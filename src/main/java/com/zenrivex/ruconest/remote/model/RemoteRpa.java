/*
 * Holds contact profile fields prefixed rpa_, plus a photo that carries no id.
 */
package com.zenrivex.ruconest.remote.model;

public class RemoteRpa {
    public String rpa_name;
    public String rpa_phone;
    public String rpa_email;
    public String rpa_bio;
    public RemoteUidlessPhoto rpa_photo;
}
