/*
 * Keeps the user profile and its "PROFILE" image in step between the local database and the remote
 * API. update() runs three phases in order. First it deletes remote photos marked deleted locally
 * and uploads a local image flagged for push. Then it pushes the local profile if it is flagged.
 * Last it pulls the remote profile, saves it unless a local change is still pending, and downloads
 * the photo when shouldFetchImage asks for it. The needsPush flags on the profile and image
 * entities are the shared state: pushes clear them, and pulls skip work while they are set.
 */
package com.zenrivex.ruconest.sync;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.zenrivex.ruconest.data.persistence.AppDatabase;
import com.zenrivex.ruconest.data.persistence.UserProfileConverter;
import com.zenrivex.ruconest.data.persistence.entities.TrackerImageEntity;
import com.zenrivex.ruconest.data.persistence.entities.UserProfileEntity;
import com.zenrivex.ruconest.remote.IAPIErrorCallback;
import com.zenrivex.ruconest.remote.IRemoteApiClient;
import com.zenrivex.ruconest.remote.ProfilePhotoConverter;
import com.zenrivex.ruconest.remote.RemotePatientUserConverter;
import com.zenrivex.ruconest.remote.errorhandler.GetPatientUserErrorHandler;
import com.zenrivex.ruconest.remote.errorhandler.PostPatientUserPhotoErrorHandler;
import com.zenrivex.ruconest.remote.errorhandler.PutPatientUserErrorHandler;
import com.zenrivex.ruconest.remote.model.RemotePatientUserWrapper;
import com.zenrivex.ruconest.remote.model.response.APISuccessIdResponse;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class ProfileSyncProvider implements ISyncProvider {

    private static final String TAG = "ProfileSyncService";

    private final IRemoteApiClient _api;
    private final AppDatabase _db;
    private final IAPIErrorCallback _errorCallback;

    /**
     * Package-private, so instances come from SyncProviderFactory in the same package.
     */
    ProfileSyncProvider(IRemoteApiClient api, AppDatabase db, IAPIErrorCallback callback) {
        _api = api;
        _db = db;
        _errorCallback = callback;
    }

    @Override
    @SuppressLint("CheckResult")
    public Completable update() {

        // The image phase must finish before the profile push starts. firstOrError takes only the
        // first emission of the profile query and fails if the query completes without one.
        // doOnError hands the error to _errorCallback, but the returned Completable still fails
        // with it.
        return doImagePush()
                .andThen(_db.profileDao()
                .getProfile()
                .firstOrError()
                .flatMapCompletable(this::pushUpdateToRemote)
                .andThen(pullUpdateFromRemote())

                .doOnComplete(() -> Log.d(TAG, "#update(): onComplete"))
                .doOnError(_errorCallback::onError));
    }

    private Completable doImagePush() {
        // Remote deletions finish before the current image is read. A missing image leaves the
        // Maybe empty, and an image whose needsPush is false is filtered out, so only a flagged
        // image is uploaded.
        return deleteRemoteProfileImages()
                .doOnComplete(() -> Log.d(TAG, "#doImagePush(): deleteRemoteImages complete."))
                .andThen(_db.imageDao()
                .getImage("PROFILE")
                .doOnComplete(() -> Log.d(TAG, "#doImagePush().getImage did not return an existing image"))
                .doOnSuccess(trackerImageEntity -> Log.d(TAG, "#doImagePush().getImage returned an existing image."))
                .filter(TrackerImageEntity::isNeedsPush)
                .flatMapCompletable(this::updateRemoteProfileImage));
    }

    private Completable deleteRemoteProfileImages() {
        // take(1) limits the query to its first list so this chain can complete, and
        // concatMapSingle deletes the images one at a time in list order. The local record is
        // removed in both the success and the error callback, so it goes even when the remote
        // delete fails. Those local removes are separate subscriptions that the returned
        // Completable does not wait for, and a remote error still propagates.
        // toList().ignoreElement() completes once every delete has finished.
        return _db.imageDao()
                .getDeletedFieldNameImages("PROFILE")
                .doOnSubscribe(s -> Log.d(TAG, "#deleteRemoteProfileImages() Subscribed"))
                .take(1)
                .doOnComplete(() -> Log.d(TAG, "#deleteRemoteProfileImages() emitted."))
                .filter(list -> list.size() > 0)
                .flatMapIterable(list -> list)
                .concatMapSingle(img -> {
                    Log.d(TAG, "Removing remote photo: " + img.getUid());

                    return _api.deletePatientUserPhoto(img.getUid())
                            .doOnError(err -> {
                                Log.e(TAG, "Error deleting remote image: " + err.getMessage());
                                Log.e(TAG, "Deleting image locally.");
                                _db.imageDao()
                                        .remove(img.getId())
                                        .subscribe();
                            })
                            .doOnSuccess(response -> {
                                Log.d(TAG, "Deleted image: " + img.getUid());

                                // do local delete
                                _db.imageDao()
                                        .remove(img.getId())
                                        .subscribe();
                            });
                })
                .toList()
                .ignoreElement();
    }

    /**
     * Decides whether to download the remote photo, comparing the remote body with the profile
     * entity read before the pull saved anything. It returns false when there is no remote body or
     * the local image still needs a push. Otherwise it compares the photo id inside the entity's
     * stored JSON with the remote id. Example: an empty local id and a non-empty remote id removes
     * the local image and returns true. Equal ids return true only when no local image exists.
     * Unmatched cases and JSON parse failures fall through to true.
     */
    private boolean shouldFetchImage(UserProfileEntity profileEntity, RemotePatientUserWrapper remotePatientUserWrapper) {
        Log.d(TAG, "#shouldFetchImage()");

        if (remotePatientUserWrapper == null) {
            Log.d(TAG, "#shouldFetchImage(): No remote data? Do NOT fetch.");
            return false;
        } else if (profileEntity.getData() == null) {
            Log.d(TAG, "#shouldFetchImage(): No profile data found locally?? Fetch.");
            return true;
        }

        // blockingGet waits on the calling thread and yields null when no PROFILE image is stored.
        TrackerImageEntity currentImage = _db.imageDao()
                .getImage("PROFILE")
                .blockingGet();

        if (currentImage != null && currentImage.isNeedsPush()) {
            Log.d(TAG, "#shouldFetchImage(): existing image still needs PUSH, do NOT fetch.");
            return false;
        }

        // Parses the locally stored profile JSON to recover the photo id the device last knew.
        JsonAdapter<RemotePatientUserWrapper> jsonAdapter = new Moshi.Builder().build()
                .adapter(RemotePatientUserWrapper.class);

        try {
            RemotePatientUserWrapper entityRpuw = jsonAdapter.fromJson(profileEntity.getData());

            if (entityRpuw != null) {
                // A null remote photo id while the local profile has no pending push means the
                // photo is gone remotely. The local image is removed without waiting for the
                // delete, and nothing is fetched.
                if (remotePatientUserWrapper.getParent().getProfilePhotoId() == null &&
                        !profileEntity.isNeedsPush()) {
                    // if no uid and profileEntity is up to date, the image was deleted
                    Log.d(TAG, "#shouldFetchImage(): Deleting existing image and NOT fetching.");
                    _db.imageDao()
                            .removeByFieldName("PROFILE")
                            .subscribe(); // attempt delete
                    return false;
                }
                if (TextUtils.isEmpty(entityRpuw.getParent().getProfilePhotoId()) &&
                        !TextUtils.isEmpty(remotePatientUserWrapper.getParent().getProfilePhotoId())) {
                    // entity photo id is not present, but remote photo id is
                    Log.d(TAG, "#shouldFetchImage(): Remote has UID, local does not, delete and fetch.");
                    _db.imageDao()
                            .removeByFieldName("PROFILE")
                            .subscribe(); // attempt delete
                    return true;
                }
            }

            if (!TextUtils.isEmpty(entityRpuw.getParent().getProfilePhotoId()) &&
                    !TextUtils.isEmpty(remotePatientUserWrapper.getParent().getProfilePhotoId())) {
                // if both UIDs are present

                if (!entityRpuw.getParent().getProfilePhotoId().equals(remotePatientUserWrapper.getParent().getProfilePhotoId())) {
                    Log.d(TAG, "#shouldFetchImage(): UIDs are not equal, fetch.");
                    return true; // if entity image doesn't match remote, fetch
                                // (since remote entity has already been saved)
                } else {
                    Log.d(TAG, "#shouldFetchImage(): Checking for orphaned image uid.");
                    // if image uids are equal:
                    //  if there is no image, try to fetch it
                    return currentImage == null;
                }
            }
        } catch (IOException io) {
            // A parse failure is only logged and falls through to the default of true.
            Log.e(TAG, "Caught: " + io.getMessage());
        }

        // default to true to get the server contents.
        Log.d(TAG, "#shouldFetchImage(): No case matches, returning true.");
        return true;
    }

    /**
     * Uploads one flagged image and records the id the server assigns.
     * PostPatientUserPhotoErrorHandler.handle runs before the body is read. The entity is then
     * rebuilt with the returned uid and needsPush false and written back, so the next doImagePush
     * skips it. A response without a body fails the Completable with an exception.
     */
    private Completable updateRemoteProfileImage(TrackerImageEntity tie) {
        return Single.just(ProfilePhotoConverter.fromTrackerImageEntity(tie))
                .flatMap(_api::postPatientUserPhoto)
                .flatMapCompletable(response -> {
                    PostPatientUserPhotoErrorHandler.handle(response, tie, _db);

                    APISuccessIdResponse remotePhotoId = response.body();

                    if(remotePhotoId == null){
                        throw new Exception(TAG + "#updateRemoteProfileImage(): " +
                                "Unexpected missing UID.");
                    }

                    Log.d(TAG, "#updateRemoteProfileImage(): " +
                            "New image saved locally with UID: " +
                            remotePhotoId.id );

                    TrackerImageEntity.Builder tieb = new TrackerImageEntity.Builder(tie);
                    tieb.setUid(remotePhotoId.id);
                    tieb.setNeedsPush(false);
                    TrackerImageEntity updateTie = tieb.build();

                    return _db.imageDao()
                            .addOrReplace(updateTie)
                            .doOnSuccess(id -> Log.d(TAG, "#updateRemoteProfileImage(): " +
                                    "Image updated in database. ID: " + id))
                            .doOnError(err -> Log.e(TAG, "Caught: " + err.getMessage()))
                            .ignoreElement();
                });
    }


    /**
     * Receives the list from the profile query and looks only at its first element. An empty list,
     * or a first profile without needsPush, completes with no network call.
     */
    private Completable pushUpdateToRemote(List<UserProfileEntity> currentProfileEntity) {
        return Single.just(currentProfileEntity)
                .filter(l -> !l.isEmpty())
                .map(l -> l.get(0))
                .filter(UserProfileEntity::isNeedsPush)
                .doOnComplete(() -> Log.i(TAG, "#pushUpdateToRemote(): completing with NO PUSH."))
                .doOnSuccess(e -> Log.i(TAG, "#pushUpdateToRemote() NEEDS PUSH."))
                .flatMapCompletable(this::doPush)
                .doOnComplete(() -> Log.d(TAG, "#pushUpdateToRemote() COMPLETE"))
                .doOnError(e -> Log.e(TAG, "#pushUpdateToRemote() failed" + e.getMessage()));
    }

    /**
     * Converts the entity to the remote user model and PUTs it. Once
     * PutPatientUserErrorHandler.handle returns, a copy with needsPush cleared is written on the
     * io scheduler. Clearing the flag lets pullUpdateFromRemote overwrite the local profile
     * afterwards, because it skips a profile still marked for push.
     */
    private Completable doPush(final UserProfileEntity upe) {
        return Single.just(upe)
                .doOnSubscribe(s -> Log.d(TAG, "#doPush() onSubscribe()"))
                .map(UserProfileConverter::toProfile)
                .map(RemotePatientUserConverter::fromUserProfile)
                .flatMapCompletable(user -> _api.putPatientUser(user)
                        .flatMapCompletable(response -> {
                            Log.d(TAG, "#pushUpdateToRemote().success() received " +
                                    "on thread: " + Thread.currentThread().getName());

                            PutPatientUserErrorHandler.handle(response, upe, _db);

                            Log.d(TAG, "#pushUpdateToRemote().success() passed error check, " +
                                    "removing needPush");

                            UserProfileEntity successPushedEntity = new UserProfileEntity.Builder()
                                    .from(upe)
                                    .setNeedsPush(false)
                                    .build();


                            return _db.profileDao()
                                    .updateProfile(successPushedEntity)
                                    .subscribeOn(Schedulers.io())
                                    .doOnError(err -> Log.e(TAG, "#doPush() " +
                                            "error in updateProfile()."));

                        }))
                .doOnComplete(() -> Log.d(TAG, "#doPush() COMPLETE"))
                .doOnError(e -> Log.e(TAG, "#doPush() error " +
                        "in putPatientUser(). " + e.getMessage()));
    }


    /**
     * Pulls the remote profile and saves it locally unless the local profile still needs a push,
     * then fetches the profile image if it is needed.
     */
    private Completable pullUpdateFromRemote() {
        // doOnError only logs, so an error from getPatientUser still fails the returned
        // Completable.
        return _api.getPatientUser()
                .doOnSubscribe(s -> Log.d(TAG, "#pullUpdateFromRemote() SUBSCRIBED"))
                .doOnError(e -> Log.e(TAG, "Ignoring: " + e.getMessage()))
                .flatMapCompletable(profileResponse -> {

                    Log.d(TAG, "#pullUpdateFromRemote(): handling patientUserResponse");

                    GetPatientUserErrorHandler.handle(profileResponse);

                    // Used when the first list from the profile query is empty. The remote profile
                    // is then still saved when nothing is stored locally, as long as this new
                    // entity passes the needsPush filter.
                    List<UserProfileEntity> fallbackList = new ArrayList<>();
                    fallbackList.add(new UserProfileEntity());

                    // Re-reads the profile after the push phase. A profile still flagged for push
                    // leaves the Maybe empty, so neither the save nor the image fetch runs, and
                    // the pending local edits are kept. The entity read here, not the one just
                    // saved, is what shouldFetchImage compares with the remote body.
                    return _db.profileDao()

                            .getProfile()
                            .take(1)
                            .filter(profiles -> !profiles.isEmpty())
                            .defaultIfEmpty(fallbackList) // if the database is empty, use an empty profile
                            .map(list -> list.get(0)) // retrieve from the list
                            .filter(currentProfile -> !currentProfile.isNeedsPush())

                            .flatMapCompletable(upe -> saveProfileLocally(profileResponse)
                                    .toSingle(() -> upe)
                                    .filter(upe1 -> shouldFetchImage(upe1,
                                            profileResponse.body()))
                                    .flatMapCompletable(savedUpe -> prepareNewProfileImage(profileResponse.body()))
                            );
                });
    }


    /**
     * A response without a body completes without writing. Otherwise the remote user is converted
     * to the local model, then to an entity, and written on the io scheduler.
     */
    private Completable saveProfileLocally(Response<RemotePatientUserWrapper> patientUserResponse) {
        return Single.just(patientUserResponse)
                .doOnSubscribe(d -> Log.d(TAG, "#saveProfileLocally() onSubscribe"))
                .filter(response -> response.body() != null)
                .doOnComplete(() -> Log.d(TAG, "#saveProfileLocally() no body"))
                .doOnSuccess(e -> Log.d(TAG, "#saveProfileLocally() passed filter."))
                .map(Response::body)
                .map(RemotePatientUserConverter::toUserProfile)
                .map(UserProfileConverter::toEntity)
                .flatMapCompletable(upe -> _db.profileDao()
                        .updateProfile(upe)
                        .subscribeOn(Schedulers.io())
                        .doOnComplete(() -> Log.d(TAG, "#saveProfileLocally() save to database complete")));
    }

    /**
     * Fetches the photo for the remote profile's photo id, decodes its Base64 body and stores it
     * as the PROFILE image. An empty response body completes without touching the database.
     */
    private Completable prepareNewProfileImage(RemotePatientUserWrapper remotePatientUserResponse) {
        return _api.getPatientUserPhoto(remotePatientUserResponse.getParent().getProfilePhotoId())
                .doOnError(e -> Log.e(TAG, "#prepareNewProfileImage(): Caught: " + e.getMessage()))
                .filter(response -> response.body() != null)
                .map(Response::body)
                .map(responseBody -> responseBody.profile_photo)
                .flatMapCompletable(photo -> {

                    TrackerImageEntity photoEntity = new TrackerImageEntity.Builder()
                            .setImageBinary(Base64.decode(photo.body, Base64.DEFAULT))
                            .setContentType(photo.content_type)
                            .setName(photo.name)
                            .setImageFieldName("PROFILE")
                            .setUid(remotePatientUserResponse.getParent().getProfilePhotoId())
                            .build();

                    // The old PROFILE image is removed before the new entity is added, and the add
                    // starts only after the removal completes.
                    return _db.imageDao()
                            .removeByFieldName("PROFILE") // always remove the existing image
                            .andThen(_db.imageDao()
                                    .addOrReplace(photoEntity)
                                    .doOnSuccess(id -> Log.d(TAG, "#prepareNewProfileImage().doOnSuccess: " + id))
                                    .doOnError(err -> Log.e(TAG, "Caught: " + err.getMessage()))
                                    .ignoreElement());

                });
    }
}
