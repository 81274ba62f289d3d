/*
 * Acts as the account facade over local state, the database, sync providers and the remote API.
 * Registration flags and logout go to the local storage service, profile reads go through one
 * shared ProfileNetworkResourceProvider, and RPA profile reads go through a provider built on each
 * call. A profile edit is written to the database flagged for push, and a profile sync then runs.
 * Photos are stored through the image DAO under the field name "PROFILE". Most methods return
 * RxJava types, so no work starts until the caller subscribes.
 */
package com.zenrivex.ruconest.data;

import android.util.Log;

import com.zenrivex.ruconest.data.model.Photo;
import com.zenrivex.ruconest.data.model.RpaProfile;
import com.zenrivex.ruconest.data.model.UserProfile;
import com.zenrivex.ruconest.data.model.UserProfileWrapper;
import com.zenrivex.ruconest.data.persistence.AppDatabase;
import com.zenrivex.ruconest.data.persistence.PhotoConverter;
import com.zenrivex.ruconest.data.persistence.UserProfileConverter;
import com.zenrivex.ruconest.data.persistence.entities.UserProfileEntity;
import com.zenrivex.ruconest.remote.IRemoteApiClient;
import com.zenrivex.ruconest.remote.RemotePatientUserConverter;
import com.zenrivex.ruconest.remote.errorhandler.PutPatientUserErrorHandler;
import com.zenrivex.ruconest.sync.ProfileSyncProvider;
import com.zenrivex.ruconest.sync.RpaSyncProvider;
import com.zenrivex.ruconest.sync.SyncProviderFactory;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import org.threeten.bp.LocalDateTime;

public class AccountService implements IAccountService {
    private static final String TAG = "AccountService";

    /**
     * Null when the three-argument constructor is used; only updateFCMToken, createChildProfile
     * and rpaCallRequest read it, so those need an instance built with the four-argument
     * constructor.
     */
    private final IRemoteApiClient _apiClient;
    private final SyncProviderFactory _sync;
    private final AppDatabase _db;
    private final ILocalStorageService _state;
    /**
     * Built once per service with its own ProfileSyncProvider from the factory, so both getProfile
     * overloads share the same provider.
     */
    private final ProfileNetworkResourceProvider _profileProvider;

    AccountService(AppDatabase db, ILocalStorageService state, SyncProviderFactory sync) {
        _state = state;
        _sync = sync;
        _db = db;
        _profileProvider = new ProfileNetworkResourceProvider(db, sync.create(ProfileSyncProvider.class), state);
        _apiClient = null;
    }

    AccountService(AppDatabase db, ILocalStorageService state, SyncProviderFactory sync, IRemoteApiClient apiClient) {
        _state = state;
        _sync = sync;
        _db = db;
        _profileProvider = new ProfileNetworkResourceProvider(db, sync.create(ProfileSyncProvider.class), state);
        _apiClient = apiClient;
    }

    @Override
    public boolean isRegistered() {
        return _state.isRegistered();
    }

    @Override
    public void setIsRegistered() {
        _state.setIsRegistered();
    }

    @Override
    public Single<Boolean> updateFCMToken(String token) {
        Log.d(TAG, "#updateFCMToken()");
        // Maps the HTTP response to true only for a successful status; doOnError only logs, so a
        // failure still reaches the subscriber as an error.
        return _apiClient.postFcmDeviceId(token)
                .doOnError(error -> Log.e(TAG, "#updateFCMToken()", error))
                .map(response -> response.isSuccessful());
    }

    @Override
    public Observable<UserProfileWrapper> getProfile(boolean forceUpdate) {
        return _profileProvider.get(forceUpdate)
                .doOnSubscribe(subscription -> { Log.d(TAG, "#getProfile() onSubscribed: On Thread: " + Thread.currentThread().getName()); });
    }

    @Override
    public Observable<UserProfileWrapper> getProfile(LocalDateTime forceIfOlderThan) {
        Log.d(TAG, "#getProfile()");
        return _profileProvider.get(forceIfOlderThan)
                .doOnSubscribe(subscription -> { Log.d(TAG, "#getProfile() onSubscribed: On Thread: " + Thread.currentThread().getName()); });
    }

    @Override
    public Observable<Photo> getProfilePhoto() {
        // Re-emits whenever the image query for "PROFILE" emits; empty lists are filtered out, so
        // nothing is emitted until a photo row exists, and only the first row is converted.
        return _db.imageDao()
                .getImageObservable("PROFILE")
                .filter(imageList -> imageList.size() > 0)
                .map(imageList -> imageList.get(0))
                .switchMap(image ->
                    Observable.just(PhotoConverter.toPhoto(image))
                );
    }

    @Override
    public Completable updateProfile(UserProfile profile) {
        // The stored updated time is set to 60 seconds before the current time, not to the current
        // time.
        UserProfile newProfile = new UserProfile.Builder().from(profile)
                .setUpdated(LocalDateTime.now().minusSeconds(60))
                .build();


        // The edited profile fills both the current and the parent slot, so the stored wrapper
        // treats it as the account owner's profile.
        UserProfileWrapper wrapper = new UserProfileWrapper.Builder()
                .setCurrentProfile(newProfile)
                .setParentProfile(newProfile)
                .build();

        // needsPush marks the row for upload; chaining with andThen starts the profile sync only
        // after the local write completes, and a failed write skips the sync.
        UserProfileEntity entity = new UserProfileEntity.Builder().from(UserProfileConverter.toEntity(wrapper))
                .setNeedsPush(true)
                .build();

        return _db.profileDao().updateProfile(entity)
            .andThen(_sync.create(ProfileSyncProvider.class).update());
    }

    @Override
    public Completable createChildProfile(UserProfile profile) {
        // Wraps the profile as both parent and current, converts it to a remote patient user and
        // posts it; PutPatientUserErrorHandler inspects the response, the response itself is
        // dropped by ignoreElement, and nothing is written to the local database.
        return Single.just(profile)
            .doOnSubscribe(subscription -> Log.d(TAG, "#createChildProfile() onSubscribe()"))
            .map(userProfile -> new UserProfileWrapper.Builder()
                .setParentProfile(profile)
                .setCurrentProfile(profile)
                .build()
            )
            .map(wrapper -> RemotePatientUserConverter.fromUserProfile(wrapper))
                .flatMapCompletable(user ->
                    _apiClient
                        .postPatientUser(user)
                        .doOnSuccess(response -> PutPatientUserErrorHandler.handle(response))

                    .ignoreElement()
            );
    }

    @Override
    public Observable<RpaProfile> getRpaProfile(boolean forceUpdate) {
        Log.d(TAG, "#getRpaProfile()");
        // Unlike the profile provider, a new provider with a fresh RpaSyncProvider is created on
        // every call.
        RpaProfileNetworkResourceProvider provider = new RpaProfileNetworkResourceProvider(_db, _sync.create(RpaSyncProvider.class));

        return provider.get(forceUpdate)
                .doOnSubscribe(subscription -> {
                    Log.d(TAG, "#getRpaProfile().onSubscribe(): On Thread: " + Thread.currentThread().getName());
                });
    }

    @Override
    public void logout() {
        _state.logoutUser();
    }

    @Override
    public Completable deleteProfilePhoto(int photoId) {
        Log.d(TAG, "#setDeletedProfilePhoto(" + photoId + ")");

        // Flags the stored "PROFILE" image with this id as deleted instead of removing the row.
        return _db.imageDao().setDeleted("PROFILE", photoId);
    }

    @Override
    public Single<Photo> updateProfilePhoto(Photo photo) {
        // First, remove the synced images stored for the profile field; rows waiting to be
        // pushed, such as the old photo flagged deleted, stay.

        return _db.imageDao().removeCleanByFieldName("PROFILE")
            .andThen(_db.imageDao()
                .add(PhotoConverter.toImageEntity(photo, "PROFILE"))
                    .map(id -> {
                        // Returns a copy of the given photo carrying the id from the database
                        // insert, narrowed from long to int.
                        Photo newPhoto = new Photo.PhotoBuilder(photo).setId(id.intValue()).build();

                        Log.d(TAG, "New Image Id: " + newPhoto.getId());

                        return newPhoto;
                    })
            );
    }

    @Override
    public Single<Boolean> rpaCallRequest() {
        return _apiClient
            .postRpaCallRequest()
            .doOnError(error -> Log.e(TAG, "#rpaCallRequest()", error))
            .map(response -> response.isSuccessful());
    }
}
