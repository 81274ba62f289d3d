/*
 * Converts tracker image entities to and from the remote photo models. Outgoing conversions
 * Base64-encode the stored binary without line breaks. Incoming ones decode the body and attach
 * the caller's field name, and fromRemotePhoto also copies the remote id as the uid. The two
 * outbound forms differ only in that the plural one also carries the entity's last-updated value.
 */
package com.zenrivex.ruconest.remote;

import android.util.Base64;

import com.zenrivex.ruconest.data.persistence.entities.TrackerImageEntity;
import com.zenrivex.ruconest.remote.model.RemotePhoto;
import com.zenrivex.ruconest.remote.model.RemoteUidlessPhoto;
import com.zenrivex.ruconest.remote.model.RemoteUidlessPhotos;

public class DocumentsImageConverter {

    public static RemoteUidlessPhoto fromTrackerImageEntity(TrackerImageEntity imageEntity) {

        RemoteUidlessPhoto photo = new RemoteUidlessPhoto();
        photo.body = Base64.encodeToString(imageEntity.getImageBinary(), Base64.NO_WRAP);
        photo.content_type = imageEntity.getContentType();
        photo.name = imageEntity.getName();
        return photo;
    }

    public static RemoteUidlessPhotos fromTrackerImageEntityPhotos(TrackerImageEntity imageEntity) {

        RemoteUidlessPhotos photos = new RemoteUidlessPhotos();
        photos.body = Base64.encodeToString(imageEntity.getImageBinary(), Base64.NO_WRAP);
        photos.content_type = imageEntity.getContentType();
        photos.name = imageEntity.getName();
        photos.updated_at = imageEntity.getLastUpdated();
        return photos;

    }

    /**
     * Takes updatedAt from the caller rather than from the photo, and sets no uid on the entity.
     */
    public static TrackerImageEntity fromRemoteUidlessPhoto(RemoteUidlessPhoto remotePhoto, String refFieldName, String updatedAt) {

        return new TrackerImageEntity.Builder()
                .setImageBinary(Base64.decode(remotePhoto.body, Base64.DEFAULT))
                .setImageFieldName(refFieldName)
                .setContentType(remotePhoto.content_type)
                .setName(remotePhoto.name)
                .setLastUpdated(updatedAt)
                .build();
    }

    public static TrackerImageEntity fromRemotePhoto(RemotePhoto remotePhoto, String refFieldName) {

        return new TrackerImageEntity.Builder()
                .setImageBinary(Base64.decode(remotePhoto.body, Base64.DEFAULT))
                .setImageFieldName(refFieldName)
                .setContentType(remotePhoto.content_type)
                .setName(remotePhoto.name)
                .setLastUpdated(remotePhoto.updated_at)
                .setUid(remotePhoto.id)
                .build();
    }
}
