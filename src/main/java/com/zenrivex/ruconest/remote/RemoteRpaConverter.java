/*
 * Copies the name, bio, email and phone of a RemoteRpa into a new RpaProfile. The photo is decoded
 * from Base64 into a Photo only when the caller asks for it and the server sent one.
 */
package com.zenrivex.ruconest.remote;

import android.util.Base64;

import com.zenrivex.ruconest.data.model.Photo;
import com.zenrivex.ruconest.data.model.RpaProfile;
import com.zenrivex.ruconest.remote.model.RemoteRpa;

public class RemoteRpaConverter {

    public static RpaProfile toRpaProfile(RemoteRpa remoteRpa, boolean includeImage) {
        RpaProfile rpaProfile = new RpaProfile();
        rpaProfile.name = remoteRpa.rpa_name;
        rpaProfile.bio = remoteRpa.rpa_bio;
        rpaProfile.email = remoteRpa.rpa_email;
        rpaProfile.phone = remoteRpa.rpa_phone;

        // When includeImage is false or rpa_photo is null, the profile's photo field keeps its
        // default, and no Base64 body is decoded.
        if (includeImage) {
            if (remoteRpa.rpa_photo != null) {
                rpaProfile.photo = new Photo.PhotoBuilder()
                        .setContentType(remoteRpa.rpa_photo.content_type)
                        .setName(remoteRpa.rpa_photo.name)
                        .setData(Base64.decode(remoteRpa.rpa_photo.body, Base64.DEFAULT))
                        .build();
            }
        }
        return rpaProfile;
    }
}
