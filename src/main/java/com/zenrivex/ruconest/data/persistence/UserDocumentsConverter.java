/*
 * Converts between the stored documents row and the UserDocuments model, and turns image rows into
 * photos through PhotoConverter. toEntity always uses primary key 1, so every conversion targets
 * the same single documents row. The add methods change the UserDocuments they are given and
 * return that same object.
 */
package com.zenrivex.ruconest.data.persistence;

import com.zenrivex.ruconest.data.model.Photo;
import com.zenrivex.ruconest.data.model.UserDocuments;
import com.zenrivex.ruconest.data.persistence.entities.DocumentsEntity;
import com.zenrivex.ruconest.data.persistence.entities.TrackerImageEntity;

import java.util.List;
import java.util.stream.Collectors;

public class UserDocumentsConverter {


    /**
     * Copies only the doctor contact, timestamp and push flag. The photo fields are filled
     * afterwards by the add methods.
     */
    public static UserDocuments fromEntity(DocumentsEntity entity) {
        UserDocuments userDocuments = new UserDocuments();
        userDocuments.doctorContact = entity.doctorInfo;
        userDocuments.updated = entity.updated_at;
        userDocuments.isDirty = entity.needs_push;
        return userDocuments;
    }

    public static DocumentsEntity toEntity(UserDocuments userDocuments) {
        DocumentsEntity documentsEntity = new DocumentsEntity();
        documentsEntity.needs_push = userDocuments.isDirty;
        documentsEntity.doctorInfo = userDocuments.doctorContact;
        documentsEntity.updated_at = userDocuments.updated;
        // A fixed key of 1, so each saved conversion refers to the same row.
        documentsEntity.id = 1;
        return documentsEntity;
    }

    /**
     * Appends rather than replaces, so calling twice with the same rows adds their photos twice.
     * Requires userDocuments.diagnosis to be non-null.
     */
    public static UserDocuments addDiagnosisToDocuments(UserDocuments userDocuments, List<TrackerImageEntity> entities) {
        userDocuments.diagnosis.addAll(toPhotos(entities));
        return userDocuments;
    }

    public static UserDocuments addLabsToDocuments(UserDocuments userDocuments, List<TrackerImageEntity> entities) {
        userDocuments.labValues.addAll(toPhotos(entities));
        return userDocuments;
    }

    public static UserDocuments addDoctorToDocuments(UserDocuments userDocuments, TrackerImageEntity entity) {
        userDocuments.doctor = toPhoto(entity);
        return userDocuments;
    }

    private static Photo toPhoto(TrackerImageEntity entity) {
        return PhotoConverter.toPhoto(entity);
    }

    /**
     * The stream keeps the order of the entities, and an empty list gives an empty list.
     */
    private static List<Photo> toPhotos(List<TrackerImageEntity> entities) {
        return entities.stream().map(e -> toPhoto(e)).collect(Collectors.toList());
    }


    public static TrackerImageEntity toTrackerImageEntity(Photo photo, @ImageDao.FieldNameValues String associatedKey) {
        return PhotoConverter.toImageEntity(photo, associatedKey);
    }
}
