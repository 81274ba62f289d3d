/*
 * Stores the whole user profile as one JSON string in the profile row with id 1, using Moshi with
 * the app's adapters, and reads it back. Reading always returns a wrapper: a null result or any
 * exception gives an empty wrapper from the builder's defaults. addImageToUserProfile builds a new
 * wrapper whose current profile carries the given photo.
 */
package com.zenrivex.ruconest.data.persistence;

import android.util.Log;

import com.zenrivex.ruconest.data.model.UserProfile;
import com.zenrivex.ruconest.data.model.UserProfileWrapper;
import com.zenrivex.ruconest.data.model.jsonadapter.MedicationJsonAdapter;
import com.zenrivex.ruconest.data.model.jsonadapter.NullableLongAdapter;
import com.zenrivex.ruconest.data.model.jsonadapter.SerializeNulls;
import com.zenrivex.ruconest.data.model.jsonadapter.UserProfileJsonAdapter;
import com.zenrivex.ruconest.data.persistence.entities.TrackerImageEntity;
import com.zenrivex.ruconest.data.persistence.entities.UserProfileEntity;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

public class UserProfileConverter {

    private static final String TAG = "UserProfileConverter";


    /**
     * Any exception, including malformed JSON, is logged and replaced by an empty wrapper. Callers
     * therefore get the same result for a corrupt profile as for an absent one.
     */
    public static UserProfileWrapper toProfile(UserProfileEntity entity) {
        Moshi profileMoshi = new Moshi.Builder()
                .add(SerializeNulls.JSON_ADAPTER_FACTORY)
                .add(new UserProfileJsonAdapter())
                .add(new MedicationJsonAdapter())
                .build();
        JsonAdapter<UserProfileWrapper> adapter = profileMoshi.adapter(UserProfileWrapper.class);
        UserProfileWrapper profileWrapper;

        try {
            profileWrapper = adapter.fromJson(entity.getData());
            if (profileWrapper == null) {
                profileWrapper = new UserProfileWrapper.Builder().build();
            }
        } catch (Exception ex) {
            Log.e(TAG, "Unable to deserialize profile:\n" + ex.getMessage());
            profileWrapper = new UserProfileWrapper.Builder().build();
        }

        return profileWrapper;
    }

    /**
     * Serializes the whole wrapper into the data column of the row with id 1, so each save targets
     * the same row.
     */
    public static UserProfileEntity toEntity(UserProfileWrapper profile) {
        Moshi profileMoshi = new Moshi.Builder()
                .add(SerializeNulls.JSON_ADAPTER_FACTORY)
                .add(new UserProfileJsonAdapter())
                .add(new NullableLongAdapter())
                .build();
        JsonAdapter<UserProfileWrapper> adapter = profileMoshi.adapter(UserProfileWrapper.class);
        return new UserProfileEntity.Builder()
                .setId(1)
                .setData(adapter.toJson(profile))
                .build();
    }

    /**
     * An image entity with id 0 leaves the profile as it is and returns the same object. Otherwise
     * the current profile is rebuilt with the photo set, and a wrapper is rebuilt around it.
     */
    public static UserProfileWrapper addImageToUserProfile(UserProfileWrapper profile, TrackerImageEntity imgEntity) {
        if (imgEntity.getId() == 0) {
            return profile;
        }
        UserProfile currentProfile = new UserProfile.Builder().from(profile.getCurrentProfile())
                .setPhoto(PhotoConverter.toPhoto(imgEntity))
                .build();
        return new UserProfileWrapper.Builder().from(profile).setCurrentProfile(currentProfile).build();
    }
}
