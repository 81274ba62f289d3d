package com.zenrivex.ruconest.data;

import android.util.Log;

import com.zenrivex.ruconest.data.model.RpaProfile;
import com.zenrivex.ruconest.data.persistence.AppDatabase;
import com.zenrivex.ruconest.data.persistence.ImageDao;
import com.zenrivex.ruconest.data.persistence.RpaProfileConverter;
import com.zenrivex.ruconest.data.persistence.entities.RpaProfileEntity;
import com.zenrivex.ruconest.sync.RpaSyncProvider;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.threeten.bp.LocalDateTime;

/**
 * Emits the stored RPA profile with its RPA photo. The photo is followed as well, because
 * RpaSyncProvider stores it after the profile row. On the first emission a background sync is
 * started when the table is empty or the caller asks for one.
 */
public class RpaProfileNetworkResourceProvider implements INetworkResourceProvider<RpaProfile> {
    private static final String TAG = "RpaProfileNetworkResourceProvider";

    private final AppDatabase _db;
    private final RpaSyncProvider _syncProvider;

    RpaProfileNetworkResourceProvider(AppDatabase db, RpaSyncProvider syncProvider) {
        _db = db;
        _syncProvider = syncProvider;
    }

    @Override
    public Observable<RpaProfile> get(boolean forceUpdate) {
        return _db.RpaDao()
            .get()
            .doOnNext(new Consumer<List<RpaProfileEntity>>() {
                // Only the first emission can start a sync.
                boolean first = true;

                @Override
                public void accept(List<RpaProfileEntity> entities) throws Exception {
                    if (this.first) {
                        this.first = false;
                        if (entities.isEmpty() || forceUpdate) {
                            sync();
                        }
                    }
                }
            })
            .switchMap(entities -> _db.imageDao()
                    .getImageObservable(ImageDao.FIELD_RPA)
                    .map(images -> {
                        // An empty table yields a blank profile until the sync stores one.
                        RpaProfile profile = entities.isEmpty()
                                ? new RpaProfile()
                                : RpaProfileConverter.fromEntity(entities.get(0));
                        return images.isEmpty()
                                ? profile
                                : RpaProfileConverter.addImageToRpaProfile(profile, images.get(0));
                    }));
    }

    @Override
    public Observable<RpaProfile> get(LocalDateTime ifOlderThan) {
        // No sync time is kept for the RPA profile, so a threshold always syncs.
        return get(true);
    }

    @Override
    public Completable set(RpaProfile profile) {
        return _db.RpaDao().set(RpaProfileConverter.toEntity(profile));
    }

    private void sync() {
        Log.d(TAG, "#sync()");
        _syncProvider.update()
            .subscribeOn(Schedulers.io())
            .subscribe(
                () -> Log.d(TAG, "#sync() onComplete"),
                error -> Log.e(TAG, "#sync() Caught: " + error.getMessage())
            );
    }
}
