/*
 * Maps between the Photo model and TrackerImageEntity rows, in both directions. Images tied to a
 * form field get the field name and the sync flags, while images tied to a tracker entry get the
 * entry id instead. The lastUpdated timestamp is carried as an ISO string through
 * DateTimeConverter, and only when it is present.
 */
package com.zenrivex.ruconest.data.persistence;

import android.text.TextUtils;

import com.zenrivex.ruconest.data.model.Photo;
import com.zenrivex.ruconest.data.persistence.entities.TrackerImageEntity;
import com.zenrivex.ruconest.util.DateTimeConverter;

import java.util.ArrayList;
import java.util.List;

public class PhotoConverter {

    /**
     * Full form: the caller chooses the deleted and needs-push flags. The shorter overloads below
     * feed into this one.
     */
    public static TrackerImageEntity toImageEntity(Photo photo, @ImageDao.FieldNameValues String imageFieldName, boolean isDeleted, boolean needsPush){
        TrackerImageEntity.Builder builder = new TrackerImageEntity.Builder()
                .setId(photo.getId())
                .setImageBinary(photo.getData())
                .setName(photo.getName())
                .setContentType(photo.getContentType())
                .setImageFieldName(imageFieldName)
                .setNeedsPush(needsPush)
                .setUid(photo.getUid())
                .setDeleted(isDeleted);
        // A null update time leaves lastUpdated at the builder's default.
        if(photo.getUpdated() != null) builder.setLastUpdated(DateTimeConverter.toIsoString(photo.getUpdated()));
        return builder.build();
    }

    /**
     * Tracker-entry variant: field name, flags and lastUpdated stay at the builder's defaults, and
     * the photo's update time is not copied.
     */
    public static TrackerImageEntity toImageEntity(Photo photo, int trackerEntryId){
        return new TrackerImageEntity.Builder()
                .setId(photo.getId())
                .setImageBinary(photo.getData())
                .setName(photo.getName())
                .setContentType(photo.getContentType())
                .setTrackerEntryId(trackerEntryId).setUid(photo.getUid()).build();
    }


    /**
     * Defaults needsPush to true, so the row counts as a local change to push.
     */
    public static TrackerImageEntity toImageEntity(Photo photo, @ImageDao.FieldNameValues String imageFieldName, boolean isDeleted){
        return toImageEntity(photo, imageFieldName, isDeleted, true);
    }

    /**
     * Not deleted and needing a push, for example a newly added field photo.
     */
    public static TrackerImageEntity toImageEntity(Photo photo, @ImageDao.FieldNameValues String imageFieldName){
        return toImageEntity(photo, imageFieldName, false);
    }

    public static Photo toPhoto(TrackerImageEntity imageEntity){
        Photo.PhotoBuilder photoBuilder = new Photo.PhotoBuilder()
                .setId(imageEntity.getId())
                .setUid(imageEntity.getUid())
                .setData(imageEntity.getImageBinary())
                .setContentType(imageEntity.getContentType())
                .setName(imageEntity.getName());
        // TextUtils.isEmpty treats both null and "" as absent, so neither reaches the date parser.
        if(!TextUtils.isEmpty(imageEntity.getLastUpdated()))
            photoBuilder.setUpdated(DateTimeConverter.toLocalDateTime(imageEntity.getLastUpdated()));
        return photoBuilder.build();
    }

    /**
     * Keeps the input order; a null list throws NullPointerException in the loop.
     */
    public static List<Photo> toPhotos(List<TrackerImageEntity> imageEntities){
        List<Photo> photos = new ArrayList<>();
        for(TrackerImageEntity entity : imageEntities) photos.add(toPhoto(entity));
        return photos;
    }
}
