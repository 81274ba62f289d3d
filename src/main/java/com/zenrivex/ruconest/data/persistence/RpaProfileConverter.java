/*
 * Converts RpaProfile to and from a single-row RpaProfileEntity that stores the whole profile as
 * JSON through Moshi with RpaProfileJsonAdapter. The profile photo travels separately as a
 * TrackerImageEntity under the RPA field. It is split off for storage and merged back in on read.
 */
package com.zenrivex.ruconest.data.persistence;

import android.util.Log;

import com.zenrivex.ruconest.data.model.RpaProfile;
import com.zenrivex.ruconest.data.model.jsonadapter.RpaProfileJsonAdapter;
import com.zenrivex.ruconest.data.persistence.entities.RpaProfileEntity;
import com.zenrivex.ruconest.data.persistence.entities.TrackerImageEntity;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.IOException;

public class RpaProfileConverter {

    private static final String TAG = "RpaProfileConverter";

    public static RpaProfileEntity toEntity(RpaProfile profile){
        RpaProfileEntity entity = new RpaProfileEntity();
        // A fixed id of 1 means the REPLACE in RpaProfileDao.set always overwrites the same single
        // row.
        entity.id = 1;
        // A new Moshi instance is built on each call, registering the custom adapter before
        // RpaProfile is looked up.
        Moshi moshi = new Moshi.Builder().add(new RpaProfileJsonAdapter()).build();
        JsonAdapter<RpaProfile> jsonAdapter = moshi.adapter(RpaProfile.class);
        entity.data = jsonAdapter.toJson(profile);
        return entity;
    }

    public static RpaProfile fromEntity(RpaProfileEntity entity){
        Moshi moshi = new Moshi.Builder().add(new RpaProfileJsonAdapter()).build();
        JsonAdapter<RpaProfile> jsonAdapter = moshi.adapter(RpaProfile.class);
        try {
            return jsonAdapter.fromJson(entity.data);
        } catch (IOException e) {
            Log.e(TAG, "Unable to deserialize RpaProfile");
        }
        return new RpaProfile();
    }

    public static TrackerImageEntity toTrackerImageEntity(RpaProfile profile){
        if(profile.photo != null){
            // Stored as not deleted and not needing a push.
            return PhotoConverter.toImageEntity(profile.photo, ImageDao.FIELD_RPA, false, false);
        }
        // With no photo, an entity with builder defaults is returned instead of null.
        return (new TrackerImageEntity.Builder()).build();
    }

    public static RpaProfile addImageToRpaProfile(RpaProfile userProfile, TrackerImageEntity image){
        // An image with id 0 leaves the profile's photo unchanged, for example an entity built
        // with defaults as above.
        if(image.getId() != 0) userProfile.photo = PhotoConverter.toPhoto(image);
        return userProfile;
    }
}
