/*
 * Downloads the remote RPA record and overwrites the local RpaProfile, plus the RPA image when the
 * record has a photo, without checking any local state or push flags.
 */
package com.zenrivex.ruconest.sync;

import android.annotation.SuppressLint;
import android.util.Log;

import com.zenrivex.ruconest.data.model.RpaProfile;
import com.zenrivex.ruconest.data.persistence.AppDatabase;
import com.zenrivex.ruconest.data.persistence.RpaProfileConverter;
import com.zenrivex.ruconest.data.persistence.entities.RpaProfileEntity;
import com.zenrivex.ruconest.data.persistence.entities.TrackerImageEntity;
import com.zenrivex.ruconest.remote.IAPIErrorCallback;
import com.zenrivex.ruconest.remote.IRemoteApiClient;
import com.zenrivex.ruconest.remote.RemoteRpaConverter;
import com.zenrivex.ruconest.remote.model.RemoteRpa;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/**
 * Syncs the RpaProfile. It doesn't matter if an update is needed or not; it just overwrites.
 */
public class RpaSyncProvider implements ISyncProvider {
    private static final String TAG = "RpaSyncService";

    private final IRemoteApiClient _api;
    private final AppDatabase _db;
    private final IAPIErrorCallback _errorCallback;

    /**
     * Package-private, so instances come from SyncProviderFactory.
     */
    RpaSyncProvider(IRemoteApiClient api, AppDatabase db, IAPIErrorCallback callback) {
        _api = api;
        _db = db;
        _errorCallback = callback;
    }

    @Override
    @SuppressLint("CheckResult")
    public Completable update() {

        // The database write is part of the returned Completable. update() therefore completes
        // only when the data is stored, and failures of that write reach the caller.
        return _api.getRpa()
                .doOnError(e -> Log.e(TAG, "Caught: " + e.getMessage()))
                .flatMapCompletable(response -> {
                    // A missing body is logged and treated as success, leaving the stored data
                    // unchanged.
                    RemoteRpa remoteRpa = response.body();

                    if (remoteRpa == null) {
                        Log.e(TAG, "No RemoteRPA found.");
                        return Completable.complete();
                    }

                    RpaProfile rpa = RemoteRpaConverter.toRpaProfile(remoteRpa, true);
                    RpaProfileEntity profileEntity = RpaProfileConverter.toEntity(rpa);

                    // The profile is stored before the image. subscribeOn(io) moves the
                    // subscription to both writes off the caller's thread.
                    return _db.RpaDao()
                            .set(profileEntity)
                            .andThen(prepareNewImage(rpa))
                            .subscribeOn(Schedulers.io());
                });
    }


    /**
     * Builds the image entity from the profile's photo, tags it with the RPA field name and writes
     * it with addOrReplace. A profile without a photo writes nothing here, so an image stored
     * earlier under RPA stays.
     */
    private Completable prepareNewImage(RpaProfile rpa) {
        if (rpa.photo == null) {
            // no photo, nothing to store
            return Completable.complete();
        }

        TrackerImageEntity photoEntity = new TrackerImageEntity.Builder(
                RpaProfileConverter.toTrackerImageEntity(rpa))
                .setImageFieldName("RPA")
                .build();

        return _db.imageDao()
                .addOrReplace(photoEntity)
                .doOnSuccess(id -> Log.d(TAG, "#prepareNewImage().onSuccess"))
                .doOnError(err -> Log.e(TAG, "Caught: " + err.getMessage()))
                .ignoreElement();
    }
}
