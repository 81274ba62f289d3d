/*
 * Moshi adapter pair copying the four profile fields one to one between RpaProfile and the
 * rpa_-prefixed RpaProfileJson; nothing is converted, defaulted or checked, so a null field stays
 * null in either direction.
 */
package com.zenrivex.ruconest.data.model.jsonadapter;

import com.zenrivex.ruconest.data.model.RpaProfile;
import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

public class RpaProfileJsonAdapter {

    @FromJson RpaProfile RpaProfileFromJson(RpaProfileJson rpaJson) {
        RpaProfile profile = new RpaProfile();

        profile.bio = rpaJson.rpa_bio;
        profile.email = rpaJson.rpa_email;
        profile.name = rpaJson.rpa_name;
        profile.phone = rpaJson.rpa_phone;

        return profile;
    }

    @ToJson RpaProfileJson RpaProfileToJson(RpaProfile rpa) {
        RpaProfileJson rpaJson = new RpaProfileJson();

        rpaJson.rpa_bio = rpa.bio;
        rpaJson.rpa_email = rpa.email;
        rpaJson.rpa_name = rpa.name;
        rpaJson.rpa_phone = rpa.phone;

        return rpaJson;
    }
}
