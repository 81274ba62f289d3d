/*
 * Serves the user's documents as an Observable driven by the local database. Each emission of the
 * documents table becomes a UserDocuments object, and diagnosis, labs and doctor images are then
 * attached from the image table. Only on the first emission, a background sync starts if the table
 * is empty or forceUpdate is set; its results reach subscribers through later table emissions. The
 * other two interface methods return null.
 */
package com.zenrivex.ruconest.data;

import android.util.Log;

import com.zenrivex.ruconest.data.model.UserDocuments;
import com.zenrivex.ruconest.data.persistence.AppDatabase;
import com.zenrivex.ruconest.data.persistence.UserDocumentsConverter;
import com.zenrivex.ruconest.data.persistence.entities.DocumentsEntity;
import com.zenrivex.ruconest.data.persistence.entities.TrackerImageEntity;
import com.zenrivex.ruconest.sync.ISyncProvider;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;

import org.threeten.bp.LocalDateTime;

public class DocumentsNetworkResourceProvider implements INetworkResourceProvider<UserDocuments> {
    private static final String TAG = "DocumentsNetworkResourceProvider";

    private final ISyncProvider _syncProvider;
    private final AppDatabase _db;

    DocumentsNetworkResourceProvider(AppDatabase db, ISyncProvider syncProvider) {
        this._syncProvider = syncProvider;
        this._db = db;
    }

    @Override
    public Observable<UserDocuments> get(boolean forceUpdate) {
        return _db.DocumentsDao()
            .get()
            .doOnNext(new Consumer<List<DocumentsEntity>>() {
                // The flag belongs to this consumer, so each get() call checks for a sync once;
                // later emissions, including the one the sync causes, never start another.
                boolean first = true;

                @Override
                public void accept(List<DocumentsEntity> documentsEntities) throws Exception {
                    Log.d(TAG, "#get(): " + documentsEntities.size());

                    if (this.first) {
                        Log.d(TAG, "#get().doOnNext FIRST");

                        if (documentsEntities.isEmpty() || forceUpdate) {
                            Log.d(TAG, "#get().doOnNext() No documents, or forced refresh");

                            // Fire-and-forget subscription on the io scheduler; the disposable is
                            // not kept and errors are only logged, so the table stream is never
                            // blocked or failed by the sync.
                            _syncProvider.update()
                                .doOnSubscribe(disposable -> Log.d(TAG, "#get().doOnNext().doOnSubscribe() on thread: " + Thread.currentThread().getName()))
                                .subscribeOn(Schedulers.io())
                                .subscribe(
                                    () -> { Log.d(TAG, "#get().doOnNext().onComplete()"); },
                                    error -> {
                                        Log.e(TAG, "#get() Caught: " + error.getMessage());
                                    }
                                );
                        }

                        this.first = false;
                    }
                }
            })
            .switchMapSingle(resource -> {
                // An empty table gives an empty UserDocuments; otherwise only the first entity is
                // converted.
                return (resource.isEmpty() ? Single.just(new UserDocuments()) : Single.just(UserDocumentsConverter.fromEntity(resource.get(0))));
            })
            .switchMapSingle(documents -> {
                Log.d(TAG, "Fetching images from DB.");

                // The diagnosis, labs and doctor lookups run one after another. defaultIfEmpty
                // hands each converter a blank entity when no image exists, and the emitted value
                // is what addDoctorToDocuments returns. switchMapSingle drops an unfinished lookup
                // when the table emits again.
                return _db.imageDao().getImages("DIAGNOSIS")
                        .defaultIfEmpty(Arrays.asList(new TrackerImageEntity.Builder().build()))
                        .map(photoList -> UserDocumentsConverter.addDiagnosisToDocuments(documents, photoList))
                        .ignoreElement()
                        .andThen(_db.imageDao().getImages("LABS")
                            .defaultIfEmpty(Arrays.asList(new TrackerImageEntity.Builder().build()))
                            .map(photoList -> UserDocumentsConverter.addLabsToDocuments(documents, photoList))
                             .ignoreElement()
                        )
                        .andThen(_db.imageDao().getImage("DOCTOR")
                            .defaultIfEmpty(new TrackerImageEntity.Builder().build())
                            .map(image -> UserDocumentsConverter.addDoctorToDocuments(documents, image))
                        )
                        .toSingle();
            });
    }

    @Override
    public Observable<UserDocuments> get(LocalDateTime ifOlderThan) {
        return null;
    }

    @Override
    public Completable set(UserDocuments obj) {
        return null;
    }
}
