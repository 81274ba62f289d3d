/*
 * Room data access for tracker images in TrackerImageEntity, grouped per form field by
 * image_field_name and tracked for sync with the needs_push and is_deleted columns. Reads return
 * Observables that re-emit when the table changes, or Maybe and Single one-shot results. Writes
 * return Completables, or Singles that carry the row id. Local changes set needs_push, and
 * getNewImagesForField later collects those rows and clears the flag as it reads them. Soft
 * deletes set is_deleted, while the remove methods delete rows outright.
 */
package com.zenrivex.ruconest.data.persistence;

import androidx.annotation.StringDef;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.zenrivex.ruconest.data.persistence.entities.TrackerImageEntity;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

@Dao
public abstract class ImageDao {
    /**
     * Values stored in image_field_name, each naming the form field an image belongs to; they are
     * the set FieldNameValues allows.
     */
    public static final String FIELD_RPA = "RPA";
    public static final String FIELD_DOCTOR = "DOCTOR";
    public static final String FIELD_DIAGNOSIS = "DIAGNOSIS";
    public static final String FIELD_PROFILE = "PROFILE";
    public static final String FIELD_LAB_VALUES = "LABS";

    /**
     * Deletes every row of the image's field, whatever its push or delete state, and only then
     * inserts the new one, so a leftover row of that field cannot turn the conflict-ignoring
     * insert into a no-op; the new row id is dropped.
     */
    public Completable replaceImageForField(TrackerImageEntity image) {
        return removeByFieldName(image.getImageFieldName())
                .andThen(add(image)).ignoreElement();
    }

    /**
     * Used to get images that haven't yet been pushed; the returned images are stored again as not needing a push
     * @param imageFieldName The field name to get images for
     * @return the images for the field that still needed a push
     */
    public Single<List<TrackerImageEntity>> getNewImagesForField(String imageFieldName){
        // Loads the field's rows with needs_push set, then rewrites each one with needs_push
        // false, blocking per row; all rewrites finish before the list reaches the caller, so the
        // caller holds the flagged copies while the table holds cleared ones.
        Single<List<TrackerImageEntity>> newImages = getNewImages(imageFieldName).doOnSuccess((dirtyImages) -> {
            Single.just(dirtyImages).flattenAsObservable(images -> images)
            .flatMapCompletable(image -> {
                // Rewrites the loaded row with needs_push false through a REPLACE insert.
                TrackerImageEntity newImage = new TrackerImageEntity.Builder(image)
                        .setNeedsPush(false)
                        .build();
                addOrReplace(newImage).blockingGet();
                return Completable.complete();
            }).subscribe();
        });
        // Reading and clearing run under one lock, so syncs running at the same time never both
        // take (and post) the same new images.
        return Single.fromCallable(() -> {
            // Locking on the class object covers every instance in the process, and the blocking
            // read and rewrite run on whichever thread subscribes.
            synchronized (ImageDao.class) {
                return newImages.blockingGet();
            }
        });
    }

    /**
     * Emits the field's non-deleted rows whose needs_push is not set, and re-emits when the table
     * changes.
     */
    @Query("SELECT * FROM TrackerImageEntity WHERE image_field_name=:imageFieldName AND NOT needs_push AND NOT is_deleted")
    public abstract Observable<List<TrackerImageEntity>> getImageObservableNotNeedPush(@FieldNameValues String imageFieldName);

    /**
     * Same rows as getImages, but re-emitted on every table change.
     */
    @Query("SELECT * FROM TrackerImageEntity WHERE image_field_name=:imageFieldName AND NOT is_deleted")
    public abstract Observable<List<TrackerImageEntity>> getImageObservable(@FieldNameValues String imageFieldName);

    @Query("SELECT * FROM TrackerImageEntity WHERE image_field_name=:imageFieldName AND NOT is_deleted")
    public abstract Maybe<List<TrackerImageEntity>> getImages(@FieldNameValues String imageFieldName);

    /**
     * Includes soft-deleted rows; only one row is emitted, and with no match the Maybe completes
     * empty.
     */
    @Query("SELECT * FROM TrackerImageEntity where image_field_name=:imageFieldName")
    public abstract Maybe<TrackerImageEntity> getImageIncludeDeleted(@FieldNameValues String imageFieldName);

    @Query("SELECT * FROM TrackerImageEntity WHERE image_field_name=:imageFieldName AND NOT is_deleted")
    public abstract Maybe<TrackerImageEntity> getImage(@FieldNameValues String imageFieldName);

    /**
     * Soft-deleted rows across all fields.
     */
    @Query("SELECT * FROM TrackerImageEntity WHERE is_deleted")
    public abstract Single<List<TrackerImageEntity>> getDeletedImages();

    @Query("SELECT * FROM TrackerImageEntity WHERE is_deleted AND image_field_name=:imageFieldName")
    public abstract Observable<List<TrackerImageEntity>> getDeletedFieldNameImages(@FieldNameValues String imageFieldName);

    /**
     * Includes soft-deleted rows, so pending deletions come back together with new images.
     */
    @Query("SELECT * FROM TrackerImageEntity WHERE  needs_push AND image_field_name=:imageFieldName")
    public abstract Single<List<TrackerImageEntity>> getNewImages(@FieldNameValues String imageFieldName);

    /**
     * Uids of live rows whose binary is still missing; setImageBytesForUid fills these in by uid
     * and clears needs_push.
     */
    @Query("SELECT uid FROM TrackerImageEntity where image_bytes is NULL and is_deleted=0")
    public abstract Single<List<String>> getBytelessImages();

    /**
     * Matches on either key, so a row with the same name but another uid also counts; only one row
     * is emitted.
     */
    @Query("SELECT * FROM TrackerImageEntity WHERE uid=:uid OR name=:name")
    public abstract Maybe<TrackerImageEntity> getImageByUidOrName(String uid, String name);

    /**
     * IGNORE leaves an existing conflicting row untouched instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract Single<Long> add(TrackerImageEntity image);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract Single<Long> addOrReplace(TrackerImageEntity image);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract Completable addImages(TrackerImageEntity image);

    @Query("DELETE FROM TrackerImageEntity where _id=:id")
    public abstract Completable remove(int id);

    /**
     * Applies to every row of the field and flags the change for push, unlike setDocumentDeleted,
     * which clears needs_push; deleted is stored as the given int.
     */
    @Query("Update TrackerImageEntity set is_deleted=:deleted, needs_push=1 where image_field_name=:imageFieldName")
    public abstract Completable setDeleted(@FieldNameValues String imageFieldName, int deleted);

    @Query("Update TrackerImageEntity set is_deleted=:deleted, needs_push=0 where image_field_name=:imageFieldName")
    public abstract Completable setDocumentDeleted(@FieldNameValues String imageFieldName, int deleted);

    /**
     * Limited to one row by id; it always marks that row deleted and not needing a push.
     */
    @Query("Update TrackerImageEntity set is_deleted=1, needs_push=0 where image_field_name=:imageFieldName AND _id=:id")
    public abstract Completable setDocumentDeletedById(@FieldNameValues String imageFieldName, int id);

    @Query("Update TrackerImageEntity set image_bytes=:imageBytes, needs_push=0 where uid=:uid")
    public abstract Completable setImageBytesForUid(byte[] imageBytes, String uid);

    @Query("DELETE FROM TrackerImageEntity where image_field_name=:imageFieldName")
    public abstract Completable removeByFieldName(String imageFieldName);

    @Query("DELETE FROM TrackerImageEntity where uid=:uid")
    public abstract Completable removeByUid(String uid);

    /**
     * Keeps rows still waiting for a push and deletes the rest of the field.
     */
    @Query("DELETE FROM TrackerImageEntity where image_field_name=:imageFieldName AND needs_push=0")
    public abstract Completable removeCleanByFieldName(String imageFieldName);

    /**
     * Runs the same statement as removeCleanByFieldName.
     */
    @Query("DELETE FROM TrackerImageEntity where image_field_name=:imageFieldName AND needs_push=0")
    public abstract Completable removeByFieldNameAndNotNeedsPush(String imageFieldName);

    /**
     * Lint annotation limiting field-name parameters to the five FIELD_ constants; RUNTIME
     * retention keeps it visible to reflection.
     */
    @StringDef({FIELD_RPA, FIELD_DIAGNOSIS, FIELD_DOCTOR, FIELD_PROFILE, FIELD_LAB_VALUES})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface FieldNameValues {
    }
}
