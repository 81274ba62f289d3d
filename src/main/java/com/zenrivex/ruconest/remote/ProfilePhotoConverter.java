/*
 * Builds the ProfilePhoto model from a stored tracker image entity by copying its fields and
 * Base64-encoding its bytes.
 */
package com.zenrivex.ruconest.remote;

import android.util.Base64;

import com.zenrivex.ruconest.data.persistence.entities.TrackerImageEntity;
import com.zenrivex.ruconest.remote.model.ProfilePhoto;

public class ProfilePhotoConverter {
    public static ProfilePhoto fromTrackerImageEntity(TrackerImageEntity trackerImageEntity) {
        ProfilePhoto profilePhoto = new ProfilePhoto();
        // NO_WRAP leaves out the line breaks that the DEFAULT flag inserts every 76 characters.
        profilePhoto.setBody(Base64.encodeToString(trackerImageEntity.getImageBinary(), Base64.NO_WRAP));
        profilePhoto.setContentType(trackerImageEntity.getContentType());
        // The entity's uid becomes the photo's id.
        profilePhoto.setId(trackerImageEntity.getUid());
        profilePhoto.setName(trackerImageEntity.getName());
        return profilePhoto;
    }
}
