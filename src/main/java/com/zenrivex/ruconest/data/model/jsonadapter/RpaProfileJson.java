/*
 * Wire shape of an RPA profile, with rpa_-prefixed field names.
 */
package com.zenrivex.ruconest.data.model.jsonadapter;

public class RpaProfileJson {
    public String rpa_name;
    public String rpa_phone;
    public String rpa_email;
    public String rpa_bio;
}
