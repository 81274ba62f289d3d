package com.zenrivex.ruconest.data;

import android.util.Log;

import com.zenrivex.ruconest.data.model.UserProfileWrapper;
import com.zenrivex.ruconest.data.persistence.AppDatabase;
import com.zenrivex.ruconest.data.persistence.ImageDao;
import com.zenrivex.ruconest.data.persistence.UserProfileConverter;
import com.zenrivex.ruconest.data.persistence.entities.TrackerImageEntity;
import com.zenrivex.ruconest.data.persistence.entities.UserProfileEntity;
import com.zenrivex.ruconest.sync.ProfileSyncProvider;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.threeten.bp.LocalDateTime;

/**
 * Emits the stored profile, with its PROFILE photo, each time the profile table changes. On the
 * first emission a background sync is started when the table is empty or the caller asks for
 * one; a successful sync is stamped with setLastProfileSync.
 */
public class ProfileNetworkResourceProvider implements INetworkResourceProvider<UserProfileWrapper> {
    private static final String TAG = "ProfileNetworkResourceProvider";

    private final AppDatabase _db;
    private final ProfileSyncProvider _syncProvider;
    private final ILocalStorageService _state;

    ProfileNetworkResourceProvider(AppDatabase db, ProfileSyncProvider syncProvider, ILocalStorageService state) {
        _db = db;
        _syncProvider = syncProvider;
        _state = state;
    }

    @Override
    public Observable<UserProfileWrapper> get(boolean forceUpdate) {
        return observe(entities -> entities.isEmpty() || forceUpdate);
    }

    /**
     * Syncs when the last profile sync is unknown or older than ifOlderThan.
     */
    @Override
    public Observable<UserProfileWrapper> get(LocalDateTime ifOlderThan) {
        return observe(entities -> {
            LocalDateTime lastSync = _state.getLastProfileSync();
            return entities.isEmpty() || lastSync == null || lastSync.isBefore(ifOlderThan);
        });
    }

    @Override
    public Completable set(UserProfileWrapper profile) {
        return _db.profileDao().updateProfile(UserProfileConverter.toEntity(profile));
    }

    private Observable<UserProfileWrapper> observe(Predicate<List<UserProfileEntity>> shouldSync) {
        return _db.profileDao()
            .getProfile()
            .doOnNext(new Consumer<List<UserProfileEntity>>() {
                // Only the first emission can start a sync.
                boolean first = true;

                @Override
                public void accept(List<UserProfileEntity> entities) throws Exception {
                    if (this.first) {
                        this.first = false;
                        if (shouldSync.test(entities)) {
                            sync();
                        }
                    }
                }
            })
            .switchMapSingle(entities -> {
                // An empty table yields a blank profile until the sync stores one.
                return entities.isEmpty()
                        ? Single.just(new UserProfileWrapper.Builder().build())
                        : Single.just(UserProfileConverter.toProfile(entities.get(0)));
            })
            .switchMapSingle(profile -> _db.imageDao()
                    .getImage(ImageDao.FIELD_PROFILE)
                    .defaultIfEmpty(new TrackerImageEntity.Builder().build())
                    .map(image -> UserProfileConverter.addImageToUserProfile(profile, image))
                    .toSingle());
    }

    /**
     * Fire-and-forget, like DocumentsNetworkResourceProvider: errors are logged here and reported
     * by the sync provider through its error callback.
     */
    private void sync() {
        Log.d(TAG, "#sync()");
        _syncProvider.update()
            .subscribeOn(Schedulers.io())
            .subscribe(
                () -> {
                    Log.d(TAG, "#sync() onComplete");
                    _state.setLastProfileSync();
                },
                error -> Log.e(TAG, "#sync() Caught: " + error.getMessage())
            );
    }
}
