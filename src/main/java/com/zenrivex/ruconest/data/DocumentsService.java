/*
 * Reads and writes the user's document data, meaning doctor info plus diagnosis, lab and doctor
 * images, through AppDatabase DAOs and pushes changes with ISyncProvider. Image reads are DAO
 * Observables selected by a PhotoWrapper field name and converted to Photo objects on every
 * emission, while doctor info comes from a DocumentsNetworkResourceProvider. Each set and delete
 * method writes to the database first and chains _syncProvider.update() with andThen. Sync
 * therefore starts only after the write completes, and a failed write skips sync and passes its
 * error to the subscriber. Image writes go through PhotoWrapper, which bundles the photo, its
 * field name and a delete flag.
 */
package com.zenrivex.ruconest.data;

import android.util.Log;

import com.zenrivex.ruconest.data.model.Photo;
import com.zenrivex.ruconest.data.model.UserDocuments;
import com.zenrivex.ruconest.data.persistence.AppDatabase;
import com.zenrivex.ruconest.data.persistence.PhotoConverter;
import com.zenrivex.ruconest.data.persistence.UserDocumentsConverter;
import com.zenrivex.ruconest.data.persistence.entities.DocumentsEntity;
import com.zenrivex.ruconest.data.persistence.entities.TrackerImageEntity;
import com.zenrivex.ruconest.sync.ISyncProvider;
import com.zenrivex.ruconest.util.DateTimeConverter;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.threeten.bp.LocalDateTime;

public class DocumentsService implements IDocumentsService {

    private static final String TAG = "DocumentsService";

    /**
     * Both dependencies are set once by the constructor and shared by every method; the class
     * holds no other state.
     */
    private AppDatabase _db;
    private ISyncProvider _syncProvider;

    public DocumentsService(AppDatabase db, ISyncProvider sync)
    {
        _db = db;
        _syncProvider = sync;
    }

    public Observable<UserDocuments> getUserDocuments(boolean forceRefresh)
    {

        // A new provider is built on every call, so no provider instance is reused between calls;
        // forceRefresh is passed straight to its get.
        return new DocumentsNetworkResourceProvider(_db, _syncProvider).get(forceRefresh);
    }

    public Observable<List<Photo>> getDiagnosis()
    {

        // Each list the DAO emits for the diagnosis field becomes a list of Photo objects, so the
        // stream emits again whenever that DAO observable does.
        return _db.imageDao().getImageObservable(PhotoWrapper.FIELD_DIAGNOSIS)
                .flatMapSingle(list ->
                        Single.just(
                                PhotoConverter.toPhotos(list)
                        )
                );
    }

    public Observable<List<Photo>> getLabValues()
    {
        // Same shape as getDiagnosis, but keyed by FIELD_LAB.
        return _db.imageDao().getImageObservable(PhotoWrapper.FIELD_LAB)
                .flatMapSingle(list ->
                        Single.just(
                                PhotoConverter.toPhotos(list)
                        )
                );
    }


    public Observable<Photo> getDoctorImage()
    {

        // Each emission is reduced to a single photo; see firstPhotoOrEmpty for the empty
        // case.
        return _db.imageDao().getImageObservable(PhotoWrapper.FIELD_DOCTOR)
                .flatMapSingle(this::firstPhotoOrEmpty);

    }

    public Completable setDoctorInfo(UserDocuments document)
    {
        // Single.just throws on a null argument, so document must be non-null; the same holds for
        // the photo in every set method and in deleteImage.
        return Single.just(document)
                .map(UserDocumentsConverter::toEntity)
                .map(entity -> new DocumentsEntity.Builder(entity)
                            .setUpdatedAt(DateTimeConverter.toIsoString(LocalDateTime.now()))
                            .setNeedsPush(true)
                            .build()
                    )
                .flatMapCompletable(s -> {
                    Log.d(TAG, "Setting entity to Db with needs_push: " + s.needs_push);
                    Log.d(TAG, "ENTITY: " + s.doctorInfo);
                    Log.d(TAG, "ENTITY ID: " + s.id);
                    return _db.DocumentsDao().set(s);
                })
                .doOnError(error -> Log.e(TAG, "#setDoctorInfo() Caught: "+ error.getMessage()))
                .andThen(_syncProvider.update()
                        .doOnComplete(() -> Log.d(TAG, "#setDoctorInfo() syncprovider update success.")));

    }

    public Completable setDiagnosisImage(Photo pImage)
    {
        return Single.just(pImage)
                .map(photo -> {

                    PhotoWrapper.Builder builder = new PhotoWrapper.Builder()
                            .setPhoto(photo)
                            .setFieldName(PhotoWrapper.FIELD_DIAGNOSIS);

                    if(photo.getData() == null) {

                        builder.setDelete(true);

                    }

                    return builder.build();

                })
                .map(wrapper -> PhotoConverter.toImageEntity(wrapper.getPhoto(), wrapper.getFieldName(), wrapper.getDelete()))
                .flatMapCompletable(entity -> _db.imageDao().addImages(entity))
                .doOnError(error -> Log.e(TAG, "#setDiagnosisImage() caught: " + error.getMessage()))
                .andThen(_syncProvider.update()
                        .subscribeOn(Schedulers.io())
                        .doOnComplete(() -> Log.d(TAG, "#setDiagnosisImage() sync provider update success.")));

    }

    public Completable setLabImage(Photo pImage)
    {
        return Single.just(pImage)
                .map(photo -> {

                    PhotoWrapper.Builder builder = new PhotoWrapper.Builder()
                            .setPhoto(photo)
                            .setFieldName(PhotoWrapper.FIELD_LAB);

                    if(photo.getData() == null) {

                        builder.setDelete(true);

                    }

                    return builder.build();

                })
                .flatMapCompletable(wrapper -> _db.imageDao().addImages(PhotoConverter.toImageEntity(wrapper.getPhoto(), wrapper.getFieldName(), wrapper.getDelete())))
                .doOnError(error -> Log.e(TAG, "#setLabImage() caught: " + error.getMessage()))
                .andThen(_syncProvider.update()
                        .subscribeOn(Schedulers.io())
                        .doOnComplete(() -> Log.d(TAG, "#setLabImage() sync provider update success.")));

    }

    public Completable setDoctorImage(Photo pImage)
    {

        return Single.just(pImage)
                .map(photo -> {

                    PhotoWrapper.Builder builder = new PhotoWrapper.Builder()
                            .setPhoto(photo)
                            .setFieldName(PhotoWrapper.FIELD_DOCTOR);

                    if(photo.getData() == null) {

                        builder.setDelete(true);

                    }

                    return builder.build();

                })
                .flatMapCompletable(
                        wrapper -> _db.imageDao().replaceImageForField(PhotoConverter.toImageEntity(wrapper.getPhoto(), wrapper.getFieldName(), wrapper.getDelete()))
                )
                .andThen(_syncProvider.update()
                        .subscribeOn(Schedulers.io())
                        .doOnComplete(() -> Log.d(TAG, "#setDoctorImage() syncprovider update success.")));

    }

    public Completable deleteImage(Photo photo, String fieldImageType)
    {

        return Single.just(photo)
                .flatMapCompletable(pPhoto -> {
                    // Mark the image as deleted.
                    Log.d(TAG, "#deleteImage(): ");
                    // The image is located by the given field name together with photo.getId(),
                    // not by the photo's data.
                    return _db.imageDao().setDocumentDeletedById(fieldImageType, photo.getId());
                })
                .doOnError(error -> Log.e(TAG, "#deleteImage() caught: " + error.getMessage()))
                .andThen(_syncProvider.update()
                        .subscribeOn(Schedulers.io())
                        .doOnComplete(() -> Log.d(TAG, "#deleteImage() sync provider update success")));

    }

    /**
     * Triggers an update of the sync provider.
     * @return flow completing when the update succeeds, or erroring.
     */
    public Completable syncDocuments()
    {
        Log.e(TAG, "Sync documents.");
        // No database write comes first here; this only runs the sync provider's update on the io
        // scheduler.
        return _syncProvider.update()
                    .subscribeOn(Schedulers.io())
                    .doOnComplete(() -> Log.d(TAG, "#syncDocuments() sync provider update success."));

    }


    /**
     * Converts the first entity to a photo, or returns an empty photo when the list is empty.
     */
    private Single<Photo> firstPhotoOrEmpty(List<TrackerImageEntity> pEntities)
    {

       // filter turns the Single into a Maybe that is empty for an empty list, and switchIfEmpty
       // turns it back into a Single. A list of three entities yields a Photo from the first one,
       // and an empty list yields a default-built Photo.
       return Single.just(pEntities)
                .filter(entities -> entities.size() > 0)
                .map(entities -> entities.get(0))
                .map(PhotoConverter::toPhoto)
               .switchIfEmpty(Single.just(new Photo.PhotoBuilder().build()));

    }

    /**
     * A photo together with the field it belongs to and a delete flag.
     */
    public static class PhotoWrapper {

        /**
         * These strings are passed to the image DAO as field names and select which group of
         * images a read or write touches.
         */
        static final String FIELD_DIAGNOSIS = "DIAGNOSIS";
        static final String FIELD_LAB = "LABS";
        static final String FIELD_DOCTOR = "DOCTOR";

        private Photo _photo;
        private String _field;
        private boolean _delete;

        PhotoWrapper(Photo photo, String field, boolean delete)
        {
            _photo = photo;
            _field = field;
            _delete = delete;
        }

        String getFieldName() { return _field; }
        boolean getDelete() { return _delete; }
        Photo getPhoto() { return _photo; }


        static class Builder {

            private Photo _photo;
            private String _field;
            private boolean _delete;

            /**
             * Defaults are a default-built Photo, an empty field name and delete false, the last
             * coming from Java's boolean field default.
             */
            Builder()
            {
                _photo = new Photo.PhotoBuilder().build();
                _field = "";
            }

            /**
             * Starts from an existing wrapper's photo, rebuilt through Photo.PhotoBuilder, and
             * from its field name; _delete keeps its false default.
             */
            Builder(PhotoWrapper wrapper)
            {
                 _photo = new Photo.PhotoBuilder(wrapper._photo).build();
                 _field = wrapper.getFieldName();
            }

            Builder setPhoto(Photo photo)
            {
                _photo = new Photo.PhotoBuilder(photo).build();
                return this;
            }

            Builder setFieldName(String fieldName)
            {
                _field = fieldName;
                return this;
            }

            Builder setDelete(boolean delete)
            {
                _delete = delete;
                return this;
            }

            PhotoWrapper build()
            {
                return new PhotoWrapper(_photo, _field, _delete);
            }

        }

    }

}
