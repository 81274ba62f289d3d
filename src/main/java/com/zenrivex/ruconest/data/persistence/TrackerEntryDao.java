/*
 * Room DAO for tracker entries and their image rows, returning RxJava 2 types. The abstract
 * methods hold the SQL, and the concrete ones chain them. Inserting or updating an entry also
 * reconciles its images. Deleting an entry removes its image rows first. Loading by uid or id
 * joins the images and leaves out rows flagged deleted. During reconciliation, stored rows that
 * have a uid but are gone from the entity get a deleted flag instead of being removed. Rows
 * without a uid are deleted and inserted again on every save. Reconciliation blocks the calling
 * thread.
 */
package com.zenrivex.ruconest.data.persistence;

import android.text.TextUtils;
import android.util.Log;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.EmptyResultSetException;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.zenrivex.ruconest.data.persistence.entities.TrackerEntity;
import com.zenrivex.ruconest.data.persistence.entities.TrackerEntityWithPhotos;
import com.zenrivex.ruconest.data.persistence.entities.TrackerImageEntity;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@Dao
public abstract class TrackerEntryDao {

    private static final String TAG = "TrackerEntryDao";

    /**
     * With REPLACE, inserting a row whose primary key already exists overwrites that row. The
     * Single emits the row id, which insertEntity writes back into the entity.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract Single<Long> _insertTrackerEntity(TrackerEntity entity);

    @Query("DELETE FROM trackerentity WHERE id = :id")
    public abstract Completable removeById(int id);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract void _insertAllImageEntities(List<TrackerImageEntity> images);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    public abstract Completable updateTrackerEntity(TrackerEntity entity);

    @Delete
    abstract Completable _deleteTrackerEntity(TrackerEntity entity);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract Completable _insertImageEntity(TrackerImageEntity entity);

    /**
     * Sets the deleted flag instead of removing the row. Because the update is scoped to the entry
     * id, an image id that belongs to another entry changes nothing.
     */
    @Query("UPDATE trackerimageentity SET deleted = 1 WHERE tracker_entry_id = :trackerEntryId AND id = :mediaId")
    abstract Completable _setImageDeletedForTrackerEntityAndId(int trackerEntryId, int mediaId);




    @Query("SELECT * FROM trackerimageentity WHERE deleted = 1 AND updated_at < create_at")
    public abstract Single<List<TrackerImageEntity>> getDeletedImages();

    /**
     * Image rows with a null or empty uid. Reconciliation inserts new images with uid "", so they
     * match here.
     */
    @Query("SELECT * FROM trackerimageentity WHERE uid IS NULL OR length(uid) < 1")
    public abstract Single<List<TrackerImageEntity>> getNewImages();


    /**
     * Reconciles the images first, then updates the entry row. The image steps block while
     * flatMapCompletable's function runs, so the update is subscribed only if they did not throw.
     */
    public Completable updateTrackerEntityAndImages(TrackerEntity entity) {
        return Single.just(entity)
                .flatMapCompletable(new Function<TrackerEntity, CompletableSource>() {
                    @Override
                    public CompletableSource apply(TrackerEntity trackerEntity) throws Exception {
                        return replaceImagesForEntity(trackerEntity)
                                .andThen(updateTrackerEntity(entity));
                    }
                });
    }


    /**
     * The generated row id is written into entity.id before the images are reconciled, because
     * each inserted image row is tagged with trackerEntity.id. With the id the entity had before,
     * for example 0 for a new entry, the images would be linked to that id instead. Emits the same
     * entity object, now carrying its id.
     */
    public Single<TrackerEntity> insertEntity(final TrackerEntity entity) {
        return _insertTrackerEntity(entity)
                .map(new Function<Long, TrackerEntity>() {
                    @Override
                    public TrackerEntity apply(Long id) throws Exception {
                        // Narrows the SQLite rowid from long to int. A rowid above
                        // Integer.MAX_VALUE would wrap.
                        entity.id = id.intValue();
                        return entity;
                    }
                })
                .flatMapCompletable(new Function<TrackerEntity, CompletableSource>() {
                    @Override
                    public CompletableSource apply(TrackerEntity entity) throws Exception {
                        return replaceImagesForEntity(entity);
                    }
                })
                .toSingle(new Callable<TrackerEntity>() {
                    @Override
                    public TrackerEntity call() throws Exception {
                        return entity;
                    }
                });
    }


    /**
     * Removes every image row of the entry, with or without a uid, and then the entry row.
     * _deleteTrackerEntity is created when this method runs, but andThen subscribes to it only
     * after the image removal completes.
     */
    public Completable deleteTrackerEntity(TrackerEntity entity) {
        return Single.just(entity)
                .flatMapCompletable(new Function<TrackerEntity, CompletableSource>() {
                    @Override
                    public CompletableSource apply(final TrackerEntity trackerEntity) throws Exception {
                        return removeImagesForTrackerEntity(trackerEntity.id);
                    }
                })
                .andThen(_deleteTrackerEntity(entity));
    }


    /**
     * If no row has this uid, populateTrackerEntityWithPhotos throws inside flatMap. The Single
     * therefore ends with an EmptyResultSetException error rather than this method throwing.
     */
    public Single<TrackerEntity> getTrackerEntityWithPhotosEagerly(String uid) throws EmptyResultSetException {
        return _loadTrackerEntriesWithImages(new String[]{uid})
                .flatMap(new Function<List<TrackerEntityWithPhotos>, SingleSource<TrackerEntity>>() {
                    @Override
                    public SingleSource<TrackerEntity> apply(List<TrackerEntityWithPhotos> trackerEntityWithPhotos) throws Exception {
                        return populateTrackerEntityWithPhotos(trackerEntityWithPhotos);
                    }
                });
    }


    /**
     * Same as the uid lookup, keyed by row id. With a single id the query returns at most one row.
     */
    public Single<TrackerEntity> getTrackerEntityWithPhotosEagerly(int id) throws EmptyResultSetException {
        return _loadTrackerEntriesWithImages(new int[]{id})
                .flatMap(new Function<List<TrackerEntityWithPhotos>, SingleSource<TrackerEntity>>() {
                    @Override
                    public SingleSource<TrackerEntity> apply(List<TrackerEntityWithPhotos> trackerEntityWithPhotos) throws Exception {
                        return populateTrackerEntityWithPhotos(trackerEntityWithPhotos);
                    }
                });
    }

    /**
     * An empty result throws. Otherwise only the first row is used: its entry gets an images list
     * holding its photos that are not flagged deleted, and that entry is returned.
     */
    private Single<TrackerEntity> populateTrackerEntityWithPhotos(List<TrackerEntityWithPhotos> trackerEntityWithPhotos) {
        if (trackerEntityWithPhotos.size() == 0) {
            throw new EmptyResultSetException("TrackerEntity not found.");
        }

        return Single.just(trackerEntityWithPhotos)
                .map(new Function<List<TrackerEntityWithPhotos>, TrackerEntityWithPhotos>() {
                    @Override
                    public TrackerEntityWithPhotos apply(List<TrackerEntityWithPhotos> trackerEntityWithPhotos) throws Exception {
                        return trackerEntityWithPhotos.get(0);
                    }
                })
                .map(new Function<TrackerEntityWithPhotos, TrackerEntity>() {
                    @Override
                    public TrackerEntity apply(TrackerEntityWithPhotos tp) throws Exception {
                        List<TrackerImageEntity> images = new ArrayList<>();
                        for (TrackerImageEntity e : tp.photos) {
                            if (!e.isDeleted()) {
                                images.add(e);
                            }
                        }
                        tp.entry.images = images;
                        return tp.entry;
                    }
                });
    }


    /**
     * All three steps run and block on the calling thread while this method executes. The returned
     * Completable is already complete, so subscribing to it does no further work. Step order: flag
     * missing images, clear the entry's image rows without a uid, then insert the images that have no uid.
     */
    private Completable replaceImagesForEntity(final TrackerEntity trackerEntity) {
        Single.just(trackerEntity)
                .flatMapCompletable(new Function<TrackerEntity, CompletableSource>() {
                    @Override
                    public CompletableSource apply(TrackerEntity trackerEntity) throws Exception {
                        return _setImagesDeletedNoLongerInTrackerEntity(trackerEntity);
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() {
                        Log.d(TAG, "#replaceImagesForEntity() _setImageDeletedForTrackerEntity onComplete.");
                    }
                })
                .blockingAwait();

        // Removes the image rows of this entry that have no uid; rows with a uid and their flags stay.
        Single.just(trackerEntity)
                .flatMapCompletable(new Function<TrackerEntity, CompletableSource>() {
                    @Override
                    public CompletableSource apply(TrackerEntity trackerEntity) throws Exception {
                        return _deleteImagesFromDraftTrackerEntry(trackerEntity.id);
                    }
                })
                .blockingAwait();


        // If an image already has a uid, it has been saved previously, so ignore.
        Single.just(trackerEntity)
                .filter(new Predicate<TrackerEntity>() {
                    @Override
                    public boolean test(TrackerEntity entity) throws Exception {
                        return entity.images != null;
                    }
                })
                .flattenAsObservable(new Function<TrackerEntity, Iterable<TrackerImageEntity>>() {
                    @Override
                    public Iterable<TrackerImageEntity> apply(TrackerEntity entity) throws Exception {
                        return entity.images;
                    }
                })
                .filter(new Predicate<TrackerImageEntity>() {
                    @Override
                    public boolean test(TrackerImageEntity image) throws Exception {
                        return TextUtils.isEmpty(image.getUid());
                    }
                })
                .flatMapCompletable(new Function<TrackerImageEntity, CompletableSource>() {
                    @Override
                    public CompletableSource apply(final TrackerImageEntity image) throws Exception {
                        Log.d(TAG, "#replaceImagesForEntity(): inserting image " + image.getName());
                        // Step two has already deleted this entry's uid-less rows, so every
                        // uid-less image is added back here. A draft saved twice therefore ends
                        // with one row per image, not two. The copy gets an empty uid, which both
                        // getNewImages and _deleteImagesFromDraftTrackerEntry treat the same as
                        // null.
                        return _insertImageEntity(new TrackerImageEntity.Builder(image)
                                .setId(0)
                                .setTrackerEntryId(trackerEntity.id)
                                .setUid("")
                                .setDeleted(false)
                                .build())
                                .doOnSubscribe(new Consumer<Disposable>() {
                                    @Override
                                    public void accept(Disposable disposable) throws Exception {
                                        Log.d(TAG, "#replaceImagesForEntity(): _insertImageEntity subscribed");
                                    }
                                })
                                .doOnComplete(new Action() {
                                    @Override
                                    public void run() throws Exception {
                                        Log.d(TAG, "#replaceImagesForEntity(): _insertImageEntity onComplete");
                                    }
                                });
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        Log.d(TAG, "#replaceImagesForEntity(): COMPLETE");
                    }
                })
                .blockingAwait();

        return Completable.complete();
    }

    /**
     * Compares the uid of each stored image row of the entry with the non-empty uids in the
     * entity's images, and flags each row that has no match. Example: stored rows with uids a and
     * b plus one row without a uid, and entity images a and one new image without a uid. Then b
     * and the uid-less row are flagged, because an empty uid never matches. The uid-less row is
     * then deleted in step two anyway.
     */
    private Completable _setImagesDeletedNoLongerInTrackerEntity(final TrackerEntity updatedTrackerEntity) {

        return _getImagesForTrackerEntry(updatedTrackerEntity.id)
                .doOnSuccess(new Consumer<List<TrackerImageEntity>>() {
                    @Override
                    public void accept(final List<TrackerImageEntity> storedImages) throws Exception {
                        Single.just(storedImages).flattenAsObservable(new Function<List<TrackerImageEntity>, Iterable<TrackerImageEntity>>() {
                            @Override
                            public Iterable<TrackerImageEntity> apply(List<TrackerImageEntity> storedImages) throws Exception {
                                return storedImages;
                            }
                        }).flatMapCompletable(new Function<TrackerImageEntity, CompletableSource>() {
                            @Override
                            public CompletableSource apply(TrackerImageEntity storedImage) throws Exception {
                                boolean found = false;
                                for (TrackerImageEntity updatedImage : updatedTrackerEntity.images) {
                                    if (!TextUtils.isEmpty(updatedImage.getUid()) && updatedImage.getUid().equals(storedImage.getUid())) {
                                        found = true;
                                        Log.d(TAG, "Found image: " + updatedImage.getUid());
                                        break;
                                    }
                                }

                                if (!found) {
                                    Log.d(TAG, "#_setImagesDeletedNoLongerInTrackerEntity(): setting deleted: " + storedImage.getId());
                                    return _setImageDeletedForTrackerEntityAndId(updatedTrackerEntity.id, storedImage.getId());
                                } else {
                                    return Completable.complete();
                                }
                            }
                        }).subscribe();
                    }
                })
                .ignoreElement();
    }


    @Transaction
    @Query("SELECT * FROM trackerentity WHERE uid IN (:id)")
    abstract Single<List<TrackerEntityWithPhotos>> _loadTrackerEntriesWithImages(String[] id);

    @Transaction
    @Query("SELECT * FROM trackerentity WHERE id IN (:id) ORDER BY time_of_attack DESC")
    abstract Single<List<TrackerEntityWithPhotos>> _loadTrackerEntriesWithImages(int[] id);


    /**
     * Room's Observable queries emit the full list again whenever the queried table changes.
     */
    @Transaction
    @Query("SELECT * FROM trackerentity ORDER BY time_of_attack DESC")
    public abstract Observable<List<TrackerEntity>> getAll();

    @Transaction
    @Query("SELECT * FROM trackerentity WHERE is_deleted = 0 ORDER BY time_of_attack DESC")
    public abstract Observable<List<TrackerEntity>> getAllNotDeleted();

    /**
     * The Maybe completes without a value when the table is empty.
     */
    @Transaction
    @Query("SELECT * FROM trackerentity ORDER BY time_of_attack DESC LIMIT 1")
    public abstract Maybe<TrackerEntity> getMostRecentTrackerEntity();

    @Query("SELECT * FROM trackerimageentity")
    public abstract Observable<List<TrackerImageEntity>> getAllImages();

    @Query("SELECT * FROM trackerentity WHERE uid IS NULL OR length(uid) < 1 AND is_deleted = 0")
    public abstract Single<List<TrackerEntity>> getDirtyEntries();

    @Query("SELECT COUNT(id) FROM trackerentity WHERE is_deleted = 0")
    public abstract Single<Integer> getCount();

    /**
     * Room's Single fails with EmptyResultSetException when no row has this id.
     */
    @Query("SELECT * FROM trackerentity WHERE id = :rowId")
    public abstract Single<TrackerEntity> getTrackerEntityById(int rowId);

    /**
     * The Maybe completes without a value when no row has this uid.
     */
    @Query("SELECT * FROM trackerentity WHERE uid = :uid")
    public abstract Maybe<TrackerEntity> getEntityByUid(String uid);

    /**
     * Removes only the entry's image rows without a uid. Rows that have a uid, and their deleted
     * flags, stay.
     */
    @Query("DELETE FROM trackerimageentity WHERE tracker_entry_id = :trackerEntryId AND (uid IS NULL OR length(uid) < 1)")
    abstract Completable _deleteImagesFromDraftTrackerEntry(int trackerEntryId);

    @Query("SELECT * FROM trackerentity WHERE uid IS NULL OR length(uid) < 1")
    public abstract Single<List<TrackerEntity>> getLocalOnlyEntries();

    /**
     * Removes every image row of the entry, whatever its uid or deleted flag.
     */
    @Query("DELETE FROM trackerimageentity WHERE tracker_entry_id = :tracker_entry_id")
    public abstract Completable removeImagesForTrackerEntity(int tracker_entry_id);

    @Query("SELECT * FROM trackerimageentity WHERE tracker_entry_id = :trackerEntryId")
    abstract Single<List<TrackerImageEntity>> _getImagesForTrackerEntry(int trackerEntryId);
}
