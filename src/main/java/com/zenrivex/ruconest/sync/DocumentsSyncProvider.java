/*
 * Keeps the local patient-documents row and its DOCTOR, DIAGNOSIS and LABS images in step with the
 * remote API. update() reads the local documents row, then runs one sequential Completable chain:
 * the pushes go first (doctor details, remote deletions, new diagnosis and labs images, doctor
 * image), then the pulls (doctor image, documents row, image metadata and data). Local rows carry
 * a needs_push flag that marks unsent changes. The pushes clear it once the server answers, and
 * the pulls skip any row that still has it set. Remote data replaces local data only when its
 * timestamp is strictly newer, and many steps block the current thread on database calls.
 */
package com.zenrivex.ruconest.sync;

import android.text.TextUtils;
import android.util.Log;

import com.zenrivex.ruconest.data.persistence.AppDatabase;
import com.zenrivex.ruconest.data.persistence.UserDocumentsConverter;
import com.zenrivex.ruconest.data.persistence.entities.DocumentsEntity;
import com.zenrivex.ruconest.data.persistence.entities.TrackerImageEntity;
import com.zenrivex.ruconest.remote.DocumentsImageConverter;
import com.zenrivex.ruconest.remote.IAPIErrorCallback;
import com.zenrivex.ruconest.remote.IRemoteApiClient;
import com.zenrivex.ruconest.remote.RemotePatientDocumentConverter;
import com.zenrivex.ruconest.remote.errorhandler.GetImagesErrorHandler;
import com.zenrivex.ruconest.remote.errorhandler.PatchPatientDocumentsErrorHandler;
import com.zenrivex.ruconest.remote.errorhandler.PatchPatientDocumentsImageErrorHandler;
import com.zenrivex.ruconest.remote.errorhandler.PostImagesErrorHandler;
import com.zenrivex.ruconest.remote.exceptions.HttpNotFoundException;
import com.zenrivex.ruconest.remote.model.RemotePatientDocumentDoctorImagePut;
import com.zenrivex.ruconest.remote.model.RemotePatientDocumentDoctorPatch;
import com.zenrivex.ruconest.remote.model.RemotePatientDocumentLabsPatch;
import com.zenrivex.ruconest.remote.model.RemotePhoto;
import com.zenrivex.ruconest.remote.model.RemotePhotosMetadata;
import com.zenrivex.ruconest.remote.model.RemoteUidlessPhotos;
import com.zenrivex.ruconest.remote.model.response.APIMyDoctorInformationImageResponse;
import com.zenrivex.ruconest.remote.model.response.APISuccessIdsMessageResponse;
import com.zenrivex.ruconest.remote.model.response.RemotePatientDocumentPost;
import com.zenrivex.ruconest.remote.model.response.RemotePatientDocumentResponse;
import com.zenrivex.ruconest.util.DateTimeConverter;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.threeten.bp.LocalDateTime;

public class DocumentsSyncProvider implements ISyncProvider {

    /**
     * Network client used for every push and pull in this class.
     */
    private final IRemoteApiClient _api;
    /**
     * Source of the documents row (DocumentsDao) and of all image rows (imageDao).
     */
    private final AppDatabase _db;
    /**
     * Receives API errors from most network calls through doOnError. The error itself still
     * propagates afterwards.
     */
    private final IAPIErrorCallback _errorCallback;
    private static final String TAG = "DocumentsSyncProvider";

    /**
     * Package-private, so instances are built from within the sync package.
     */
    DocumentsSyncProvider(IRemoteApiClient apiClient, AppDatabase db, IAPIErrorCallback errorCallback) {
        _api = apiClient;
        _db = db;
        _errorCallback = errorCallback;
    }

    @Override
    public Completable update() {

        // Fallback list holding one entity from the default builder, so the chain below always has
        // an entity to map to. Whether anything gets sent then depends only on that entity's
        // needs_push.
        List<DocumentsEntity> emptyList = new ArrayList<>();
        emptyList.add(new DocumentsEntity.Builder().build());

        // firstOrError takes only the current snapshot, so later table changes do not restart the
        // pass. Each andThen step starts only after the previous one completes, and the first
        // error skips all later steps, so a failed push also prevents every pull.
        return _db.DocumentsDao().get()
                .firstOrError()
                .filter(list -> !list.isEmpty())
                .switchIfEmpty(Single.just(emptyList))
                .map(list -> list.get(0))
                .flatMapCompletable(this::patchDoctorInformation)
                .andThen(this.deleteRemoteImages())
                .andThen(this.postDiagnosis())
                .andThen(this.postLabs())
                .andThen(this.putDoctor())
                .andThen(this.pullDoctorImageFromRemote())
                .andThen(this.pullFromRemote())
                .andThen(this.pullDiagnosisFromRemote())
                .andThen(this.pullLabsFromRemote());
    }
    //region pushing to remote
    private Completable patchDoctorInformation(DocumentsEntity documentsEntity) {
        // The filter turns this into a Maybe. When needs_push is false it completes empty, no
        // request is made and the Completable just completes.
        return Single.just(documentsEntity)
                .filter(entity -> entity.needs_push)
                .doOnSuccess((entity) -> {
                    Log.d(TAG, "#patchDoctorInformation(): NEEDS PUSH");
                })
                .doOnComplete(() -> {
                    Log.d(TAG, "#patchDoctorInformation(): NO PUSH NEEDED.");
                })
                .map(this::getDoctorPatchModel)
                .flatMapCompletable(patch -> _api.patchPatientDocumentDoctor(patch)
                        .doOnError(_errorCallback::onError)
                        .flatMapCompletable(response -> {
                            // The response handler runs before the flag is cleared. Clearing it
                            // afterwards stops the same change from being sent again on the next
                            // pass.
                            PatchPatientDocumentsErrorHandler.handle(response, documentsEntity, _db);
                            Log.d(TAG, "#patchDoctor().flatMapCompletable() removing needs_push");
                            // Writes back the snapshot read at the start of update(), copied with
                            // needs_push set to false.
                            DocumentsEntity updatedDocEntity = new DocumentsEntity.Builder(documentsEntity)
                                    .setNeedsPush(false)
                                    .build();

                            return _db
                                    .DocumentsDao()
                                    .set(updatedDocEntity)
                                    .subscribeOn(Schedulers.io());
                        })
                );
    }

    /**
     * Only the doctor text and its timestamp are sent. The server uses the timestamp to compare
     * versions.
     */
    private RemotePatientDocumentDoctorPatch getDoctorPatchModel(DocumentsEntity documentsEntity) {
        RemotePatientDocumentDoctorPatch patch = new RemotePatientDocumentDoctorPatch();
        patch.contact_my_doctor = documentsEntity.doctorInfo;
        patch.updated_at = documentsEntity.updated_at;
        return patch;
    }

    /**
     * Includes deleted rows, because a deleted doctor image still has to reach the server. Like any
     * change, it is sent once, while needs_push is set.
     */
    private Completable putDoctor() {
        return _db.imageDao().getImageIncludeDeleted("DOCTOR")
                .filter(entity -> entity.isNeedsPush())
                .doOnSuccess(onSuccess -> {
                    Log.d(TAG, "#putDoctor() NEEDSPUSH");
                })
                .doOnComplete(() -> {
                    Log.d(TAG, "#putDoctor(): NO PUSH NEEDED");
                })
                .flatMapCompletable(imageEntity -> {
                    RemotePatientDocumentDoctorImagePut doctor = getDoctorImagePutModel(imageEntity);
                    return _api.putPatientDoctorImage(doctor)
                            .doOnError(_errorCallback::onError)
                            .flatMapCompletable(response -> {
                                // The handler runs first, and then the flag is cleared on a copy.
                                // addOrReplace yields a Single, so ignoreElement turns it into a
                                // Completable.
                                PatchPatientDocumentsImageErrorHandler.handle(response, imageEntity, _db);
                                TrackerImageEntity updated = new TrackerImageEntity.Builder(imageEntity)
                                        .setNeedsPush(false)
                                        .build();
                                return _db.imageDao().addOrReplace(updated)
                                        .subscribeOn(Schedulers.io())
                                        .ignoreElement();
                            });
                });
    }

    /**
     * A deleted local image is sent as a null image, which tells the server to clear it. Either
     * way the local last-updated time goes along.
     */
    private RemotePatientDocumentDoctorImagePut getDoctorImagePutModel(TrackerImageEntity imageEntity) {
        RemotePatientDocumentDoctorImagePut doctor = new RemotePatientDocumentDoctorImagePut();
        if (imageEntity.isDeleted()) {
            doctor.my_doctor_information_image = null;
        } else {
            doctor.my_doctor_information_image = DocumentsImageConverter.fromTrackerImageEntity(imageEntity);
        }
        doctor.updated_at = imageEntity.getLastUpdated();
        return doctor;
    }


    //region IMAGE METHODS
    private Completable postDiagnosis() {
        // Every new DIAGNOSIS image goes in one POST. An empty list stops at the filter, so no
        // request is made.
        return _db.imageDao().getNewImagesForField("DIAGNOSIS")
                .filter(list -> !list.isEmpty())
                .doOnComplete(() -> {
                    Log.i(TAG, "#postDiagnosis(): completing with NO PUSH.");
                })
                .flatMapCompletable(imageEntities -> doPostNewImage(imageEntities, "DIAGNOSIS"))
                .doOnSubscribe(onSubscribe -> {
                    Log.d(TAG, "#postNewDiagnosisImages(): onSubscribe()");
                })
                .doOnComplete(() -> {
                    Log.d(TAG, "#postNewDiagnosisImages(): onComplete()");
                })
                .doOnError(error -> {
                    Log.e(TAG, "#postNewDiagnosisImages()", error);
                });
    }

    /**
     * Only DIAGNOSIS and LABS deletions are handled here. A deleted DOCTOR image is sent by
     * putDoctor as a null image instead.
     */
    private Completable deleteRemoteImages() {
        return _db.imageDao().getDeletedImages()
                .flattenAsObservable(list -> list)
                .filter(image -> "DIAGNOSIS".equals(image.getImageFieldName()) || "LABS".equals(image.getImageFieldName()))
                .flatMapCompletable(this::doDeleteRemoteImages)
                .doOnSubscribe(disposable -> {
                    Log.d(TAG, "#deleteRemoteImages() onSubscribe");
                })
                .doOnComplete(() -> {
                    Log.d(TAG, "#deleteRemoteImages() onSuccess");
                })
                .doOnError(error -> {
                    _errorCallback.onError(error);
                });

    }

    private Completable doDeleteRemoteImages(TrackerImageEntity imageEntity) {

        // An image without a uid never reached the server and is only removed locally. doOnError
        // does not swallow the failure. The image stays marked deleted locally so a later pass
        // retries it, unless the server no longer has it (404), and the error still propagates,
        // so deleteRemoteImages and the rest of the pass stop.
        if (imageEntity.getUid() == null) {
            return _db.imageDao().remove(imageEntity.getId());
        }
        return Single.just(imageEntity)
                .map(TrackerImageEntity::getUid)
                .flatMap(uid -> _api.deletePatientUserDocument(imageEntity.getImageFieldName(), uid))
                .doOnError((errorResponse) -> {
                    Log.e(TAG, "Error deleting remote image: " + errorResponse.getMessage());
                    if (errorResponse instanceof HttpNotFoundException) {
                        Log.e(TAG, "Deleting image locally.");
                        // Runs synchronously inside doOnError on the thread that delivers the
                        // error.
                        _db.imageDao().remove(imageEntity.getId()).blockingAwait();
                    }
                })
                .flatMapCompletable((success) -> {
                    Log.d(TAG, "#doDeleteRemoteImages(): Removing image " + imageEntity.getId());
                    // The local row is removed only after the server confirms the delete, so a
                    // failed call leaves it for the next pass.
                    _db.imageDao().remove(imageEntity.getId()).blockingAwait();
                    return Completable.complete();
                });
    }

    /**
     * Sends the images as one request. On failure each one is rewritten with needs_push set so it
     * is tried again, and the error still propagates. On success the server's ids are written back
     * by image name.
     */
    private Completable doPostNewImage(List<TrackerImageEntity> imageEntities, String fieldImageName) {
        return Single.just(imageEntities)
                .map(this::getPostModel)
                .flatMapCompletable(post -> _api.postPatientUserDocument(fieldImageName, post)
                        .doOnError(responseError -> {
                            for (final TrackerImageEntity model : imageEntities) {
                                TrackerImageEntity entityNeedingTransmission = new TrackerImageEntity.Builder(model)
                                        .setNeedsPush(true)
                                        .build();
                                _db.imageDao().addOrReplace(entityNeedingTransmission).blockingGet();
                            }
                        }).doOnSuccess(response -> {
                            PostImagesErrorHandler.handle(response, imageEntities, _db);
                            // The ids are matched to images by name, and the first image with that
                            // name wins. For example, posting a.jpg and b.jpg with a reply of just
                            // {name b.jpg, id 7} gives b.jpg uid 7 and needs_push false, while
                            // a.jpg is left untouched. A returned name with no local match makes
                            // get() throw, which fails the post.
                            for (APISuccessIdsMessageResponse.PostDocumentResponse postDocResponse : response.body().ids) {
                                TrackerImageEntity entityToUpdate = imageEntities.stream()
                                        .filter(image -> image.getName().equals(postDocResponse.name))
                                        .findFirst()
                                        .get();
                                TrackerImageEntity newEntity = new TrackerImageEntity.Builder(entityToUpdate)
                                        .setUid(postDocResponse.id)
                                        .setNeedsPush(false)
                                        .build();
                                _db.imageDao().addOrReplace(newEntity).blockingGet();
                            }

                        }).ignoreElement());

    }

    /**
     * Builds one photo entry per entity, in list order.
     */
    private RemotePatientDocumentPost getPostModel(List<TrackerImageEntity> imageEntities) {
        RemotePatientDocumentPost post = new RemotePatientDocumentPost();
        post.photos = new RemoteUidlessPhotos[imageEntities.size()];
        post.photos = imageEntities.stream().map(DocumentsImageConverter::fromTrackerImageEntityPhotos)
                .toArray(size -> new RemoteUidlessPhotos[size]);
        return post;
    }

    /**
     * Works like postDiagnosis, but for new LABS images.
     */
    private Completable postLabs() {
        return _db.imageDao().getNewImagesForField("LABS")
                .filter(list -> !list.isEmpty())
                .doOnComplete(() -> {
                    Log.i(TAG, "#postDiagnosis(): completing with NO PUSH.");
                })
                .flatMapCompletable(imageEntities -> doPostNewImage(imageEntities, "LABS"))
                .doOnSubscribe(onSubscribe -> {
                    Log.d(TAG, "#postNewDiagnosisImages(): onSubscribe()");
                }).doOnComplete(() -> {
                    Log.d(TAG, "#postNewDiagnosisImages(): onComplete()");
                })
                .doOnError(error -> {
                    Log.e(TAG, "#postNewDiagnosisImages()", error);
                });
    }

    private RemotePatientDocumentLabsPatch getDiagnosisLabsModel(TrackerImageEntity imageEntity) {
        RemotePatientDocumentLabsPatch patch = new RemotePatientDocumentLabsPatch();
        if (imageEntity.isDeleted()) {
            patch.lab_values = null;
        } else {
            patch.lab_values = DocumentsImageConverter.fromTrackerImageEntity(imageEntity);
        }
        patch.updated_at = imageEntity.getLastUpdated();
        return patch;
    }

    //endregion
    //endregion

    private Completable pullDoctorImageFromRemote() {
        // Runs after putDoctor, so a local doctor-image change has already been sent before the
        // remote version is compared.
        return _api.getMyDoctorInformationImage()
                .doOnError(_errorCallback::onError)
                .flatMapCompletable(response -> {
                    // HTTP 204 means there is no stored image, so nothing changes locally.
                    if (response.code() == 204) {
                        Log.d(TAG, "legacy #pullDoctorImageFromRemote() HTTP 204, ignoring.");
                        return Completable.complete();
                    }

                    Log.d(TAG, "#pullDoctorImageFromRemote() processing returned image.");
                    APIMyDoctorInformationImageResponse apiResponse = response.body();
                    if (apiResponse == null) {
                        // A missing body fails this step, and the documents and image pulls after
                        // it in update() do not run.
                        throw new IOException("No response body found.");
                    }

                    // Deleted rows are included, so a locally deleted image can still be restored
                    // by newer remote data. When no row exists, a blank entity stands in so that
                    // the filter and the save still run.
                    return _db.imageDao().getImageIncludeDeleted("DOCTOR")
                            .defaultIfEmpty(new TrackerImageEntity.Builder().build())
                            .filter(entity -> imageUpdatableFilter(entity, apiResponse.updated_at))
                            .flatMapCompletable(entity -> {
                                Log.d(TAG, "#pullDoctorImageFromRemote() saving doctor image.");
                                Log.d(TAG, "Existing image last_updated:" + entity.getLastUpdated());
                                return saveImageEntity(
                                        entity,
                                        DocumentsImageConverter
                                                .fromRemoteUidlessPhoto(apiResponse.my_doctor_information_image,
                                                        "DOCTOR",
                                                        apiResponse.updated_at));
                            });
                });

    }

    /**
     * Pulls the doctor details into the single documents row, which always has id 1.
     */
    private Completable pullFromRemote() {
        return _api.getPatientDocuments()
                .doOnError(_errorCallback::onError)
                .flatMapCompletable(response -> {
                    // With no remote documents, the single row is replaced by a placeholder with
                    // empty doctor info and an old timestamp, so any later remote data counts as
                    // newer.
                    if (response.code() == 204) {
                        DocumentsEntity remoteEntity = new DocumentsEntity();
                        remoteEntity.doctorInfo = "";
                        //arbitrary date in the past.
                        remoteEntity.updated_at = "2020-01-01T17:22:18.000Z";
                        //always a singleton.
                        remoteEntity.id = 1;
                        return _db.DocumentsDao().set(remoteEntity);
                    }

                    RemotePatientDocumentResponse apiResponse = response.body();

                    if (apiResponse == null) {
                        throw new IOException("No response body found.");
                    }

                    List<DocumentsEntity> emptyList = new ArrayList<>();
                    emptyList.add(new DocumentsEntity());

                    // take(1) is used instead of firstOrError, so an empty stream also falls
                    // through to the default placeholder, which then passes through
                    // updatableFilter like a stored row.
                    return _db.DocumentsDao().get()
                            .take(1)
                            .filter(list -> !list.isEmpty())
                            .defaultIfEmpty(emptyList)
                            .map(list -> list.get(0))//safe to map because it is filtered first to be not empty or null if it hits the default if empty.
                            .filter(entity -> updatableFilter(entity, apiResponse))
                            .flatMapCompletable(entity -> saveDoctorContact(apiResponse))
                            .subscribeOn(Schedulers.io());
                });
    }

    //region IMAGE METHODS


    private Completable pullDiagnosisFromRemote() {
        // Fetches metadata only. Full image data is then requested just for the ids that no local
        // row matches.
        return _api.getImagesMetadataCollection("DIAGNOSIS")
                .doOnError(_errorCallback::onError)
                .doOnSuccess(response -> {
                    GetImagesErrorHandler.handleImageMetadata(response, "DIAGNOSIS", _db);
                    List<RemotePhotosMetadata> metadataCollection = response.body();
                    if (metadataCollection == null) {
                        Log.d(TAG, "#pullChanges(): response body null for diagnosis");
                        return;
                    }
                    // Collects the remote ids that match no local row by uid or name. Entries
                    // without an id are skipped.
                    List<String> idsToPullRemoteImages = new ArrayList<>();
                    for (RemotePhotosMetadata metadataEntry : metadataCollection) {
                        Log.d(TAG, "#pullChanges(): Checking remote entry diagnosis" + metadataEntry.id);
                        if (metadataEntry.id != null) {
                            TrackerImageEntity existingLocalMetadata = getIfExistsLocally(metadataEntry);
                            if (existingLocalMetadata == null) {
                                Log.d(TAG, "#pullChanges(): New metadata for diagnosis" );
                                idsToPullRemoteImages.add(metadataEntry.id);
                            }
                        }
                    }
                    // These two Completables are subscribed separately inside doOnSuccess.
                    // update() does not wait for them, and their errors are only logged.
                    if (idsToPullRemoteImages.size() > 0) {
                        pullImageDataFromRemote("DIAGNOSIS", idsToPullRemoteImages)
                                .subscribe(() -> Log.d(TAG, "#pull image data from remote() onSuccess diagnosis"),
                                        error -> Log.e(TAG, "#pullImageDataFromRemote() diagnosis", error));
                    }
                    // Runs on every non-null response, including an empty list, which removes
                    // every synced local image of this field.
                    removeLocalImagesNotOnRemote(metadataCollection, "DIAGNOSIS")
                            .subscribe(
                                    () -> Log.d(TAG, "#removeLocalImagesNotOnRemote() onSuccess diagnosis"),
                                    (error) -> Log.e(TAG, "#removeLocalImageNotOnRemote() diagnosis", error)
                            );
                })
                .ignoreElement();
    }

    private Completable pullLabsFromRemote() {
        // Works the same as pullDiagnosisFromRemote, but for the LABS field.
        return _api.getImagesMetadataCollection("LABS")
                .doOnError(_errorCallback::onError)
                .doOnSuccess(response -> {
                    GetImagesErrorHandler.handleImageMetadata(response, "LABS", _db);
                    List<RemotePhotosMetadata> metadataCollection = response.body();
                    if (metadataCollection == null) {
                        Log.d(TAG, "#pullChanges(): response body null for labs");
                        return;
                    }
                    List<String> idsToPullRemoteImages = new ArrayList<>();
                    for (RemotePhotosMetadata metadataEntry : metadataCollection) {
                        Log.d(TAG, "#pullChanges(): Checking remote entry labs" + metadataEntry.id);
                        if (metadataEntry.id != null) {
                            TrackerImageEntity existingLocalMetadata = getIfExistsLocally(metadataEntry);
                            if (existingLocalMetadata == null) {
                                Log.d(TAG, "#pullChanges(): New metadata for labs" );
                                idsToPullRemoteImages.add(metadataEntry.id);
                            }
                        }
                    }
                    if (idsToPullRemoteImages.size() > 0) {
                        pullImageDataFromRemote("LABS", idsToPullRemoteImages)
                                .subscribe(
                                        () -> Log.d(TAG, "#pull image data from remote() onSuccess labs"),
                                        (error) -> Log.e(TAG, "#pullImageDataFromRemote() labs", error)
                                        );
                    }
                    removeLocalImagesNotOnRemote(metadataCollection, "LABS")
                            .subscribe(
                                    () -> Log.d(TAG, "#removeLocalImagesNotOnRemote() labs onSuccess"),
                                    (error) -> Log.e(TAG, "#removeLocalImageNotOnRemote() labs", error)
                            );
                })
                .ignoreElement();
    }

    /**
     * The ids go as one comma-joined value, so ["3","9"] is sent as "3,9".
     */
    private Completable pullImageDataFromRemote(String fieldType, List<String> idsToPullRemoteImages) {
        return _api.getImagesCollection(fieldType, TextUtils.join(",", idsToPullRemoteImages))
                .doOnError(_errorCallback::onError)
                .doOnSuccess(response -> {
                    GetImagesErrorHandler.handleImageData(response, fieldType, _db);
                    List<RemotePhoto> photosCollection = response.body();
                    if (photosCollection == null) {
                        return;
                    }
                    for (RemotePhoto photo :
                            photosCollection) {
                        Log.d(TAG, "#pullChanges(): Checking remote entry " + fieldType + photo.id);
                        if (photo.id != null) {
                            Log.d(TAG, "#pullChanges(): New entry." + fieldType);
                            // Uses the blocking single-argument overload. It stores the photo only
                            // when no row with the same uid or name exists yet.
                            saveImageEntity(DocumentsImageConverter.fromRemotePhoto(photo, fieldType));
                        }
                    }

                })
                .ignoreElement();


    }

    /**
     * Removes local images of one field whose uid is missing from the remote list. Rows without a
     * uid were never posted and are kept, and rows still needing a push are not loaded.
     */
    private Completable removeLocalImagesNotOnRemote(List<RemotePhotosMetadata> apiResults, String fieldImageName) {
        // This cold Observable is re-iterated for every local image by contains(). With remote ids
        // 1 and 2 and local uids 2 and 5, only the row with uid 5 is removed.
        Observable<String> remoteUids = Single.just(apiResults)
                .flattenAsObservable(list -> list)
                .filter(object -> object.id != null)
                .map(object -> object.id);

        return _db.imageDao().getImageObservableNotNeedPush(fieldImageName)
                .firstOrError()
                .flattenAsObservable(list -> list)
                .doOnNext(object -> {
                    if (object.getUid() != null) {
                        if (!remoteUids.contains(object.getUid()).blockingGet()) {
                            // The removal is subscribed on its own and not awaited by the returned
                            // Completable.
                            _db.imageDao().removeByUid(object.getUid())
                                    .subscribe(
                                            () -> Log.d(TAG, "#removeLocalImageNotOnRemote() remove from db"),
                                            error -> Log.e(TAG, "#removeLocalImageNotOnRemote() remove from db", error)
                                    );
                        }
                    }
                }).ignoreElements();

    }
    //endregion

    private boolean updatableFilter(DocumentsEntity currentEntity, RemotePatientDocumentResponse apiResponse) {
        // A pending local change always wins, and a null response never updates. A local row with
        // no timestamp accepts any remote data.
        if (!currentEntity.needs_push && apiResponse != null) {
            if (!TextUtils.isEmpty(currentEntity.updated_at)) {
                LocalDateTime existingDate = DateTimeConverter.toLocalDateTime(currentEntity.updated_at);
                LocalDateTime remoteDate = DateTimeConverter.toLocalDateTime(apiResponse.updated_at);
                // The remote value must be strictly newer. Equal timestamps keep the local row.
                // For example, a local 2020-01-01T17:22:18.000Z is replaced by any later remote
                // time.
                return remoteDate.isAfter(existingDate);
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Follows the same rule as updatableFilter, but for images. A pending push blocks the update,
     * a missing local time accepts it, and equal times keep the local image.
     */
    private boolean imageUpdatableFilter(TrackerImageEntity existingPhoto, String remoteLastUpdated) {
        if (existingPhoto.isNeedsPush()) {
            Log.d(TAG, "#imageUpdatableFilter(): image needs push");
            return false;
        }
        if (!TextUtils.isEmpty(existingPhoto.getLastUpdated())) {
            LocalDateTime existingDate = DateTimeConverter.toLocalDateTime(existingPhoto.getLastUpdated());
            LocalDateTime remoteDate = DateTimeConverter.toLocalDateTime(remoteLastUpdated);
            return remoteDate.isAfter(existingDate);
        } else {
            return true;
        }
    }

    /**
     * Copies the remote data under the local row's id, so addOrReplace overwrites that row instead
     * of adding one. Both flags are cleared, which also restores an image that was deleted
     * locally.
     */
    private Completable saveImageEntity(TrackerImageEntity existingEntity, TrackerImageEntity newEntity) {
        TrackerImageEntity metadata = new TrackerImageEntity.Builder(newEntity)
                .setId(existingEntity.getId())
                .setNeedsPush(false)
                .setDeleted(false)
                .build();
        return _db.imageDao().addOrReplace(metadata)
                .ignoreElement();
    }

    /**
     * Stores a newly pulled image as synced, with no pending push and not deleted.
     */
    private void saveImageEntity(TrackerImageEntity entity) {

        TrackerImageEntity newEntity = new TrackerImageEntity.Builder(entity)
                .setNeedsPush(false)
                .setDeleted(false)
                .build();

        // Blocks the calling thread until the insert finishes. Overlapping syncs pull the same
        // image, so the lookup and insert run under one lock and a stored image is not added again.
        synchronized (DocumentsSyncProvider.class) {
            // The match is by uid or by name, so an image posted from this device and then pulled
            // back under its new uid is not duplicated.
            if (_db.imageDao().getImageByUidOrName(newEntity.getUid(), newEntity.getName()).blockingGet() == null)
                _db.imageDao().add(newEntity).ignoreElement().blockingAwait();
        }
    }

    /**
     * The remote response is converted into an entity that is forced to id 1 and needs_push false.
     * It replaces the single row and is not sent back on the next pass.
     */
    private Completable saveDoctorContact(RemotePatientDocumentResponse remoteDocumentResponse) {
        return Single.just(remoteDocumentResponse)
                .filter(o -> Objects.nonNull(o))
                .flatMapCompletable(response -> {
                    Log.d(TAG, "#pullFromRemote(): Saving new data locally on thread: " + Thread.currentThread().getName());
                    DocumentsEntity userDocs = UserDocumentsConverter.toEntity(RemotePatientDocumentConverter.toUserDocuments(remoteDocumentResponse));
                    userDocs.needs_push = false;
                    userDocs.id = 1;
                    return _db.DocumentsDao().set(userDocs);
                });
    }

    /**
     * Blocks the current thread. It returns null when no local image matches the remote id or the
     * remote name.
     */
    private TrackerImageEntity getIfExistsLocally(RemotePhotosMetadata remotePhotosMetadata) {
        return _db.imageDao().getImageByUidOrName(remotePhotosMetadata.id, remotePhotosMetadata.name).blockingGet();
    }

}
