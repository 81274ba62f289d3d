package com.zenrivex.ruconest.data;

import android.text.TextUtils;
import android.util.Log;

import com.zenrivex.ruconest.data.model.TrackerEntry;
import com.zenrivex.ruconest.data.model.TrackerEntrySummary;
import com.zenrivex.ruconest.data.persistence.AppDatabase;
import com.zenrivex.ruconest.data.persistence.TrackerEntryConverter;
import com.zenrivex.ruconest.util.DateTimeConverter;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;

/**
 * Local store for tracker entries, plus the entry summaries handed through from the network
 * provider.
 */
public class TrackerService implements ITrackerService {

    private static volatile TrackerService INSTANCE = null;
    private static final String TAG = "TrackerService";
    private final AppDatabase _db;
    private final INetworkResourceProvider<List<TrackerEntrySummary>> _resourceProvider;

    private TrackerService(AppDatabase db, INetworkResourceProvider<List<TrackerEntrySummary>> trackerResourceProvider) {
        _db = db;
        _resourceProvider = trackerResourceProvider;
    }

    /**
     * Singleton constructor synchronizes on the class lock to ensure that
     * two instances of this class can never exist
     *
     * @param db       AppDatabase
     * @param trackerResourceProvider Tracker resource provider
     * @return TrackerService
     */
    public static synchronized TrackerService getInstance(AppDatabase db, INetworkResourceProvider<List<TrackerEntrySummary>> trackerResourceProvider) {
        // The arguments are used only on the first call. Later calls return the existing instance
        // and ignore the db and provider they pass.
        if (INSTANCE == null) {
            INSTANCE = new TrackerService(db, trackerResourceProvider);
        }

        return INSTANCE;
    }

    // region /server only operations
    @Override
    public Observable<List<TrackerEntrySummary>> getEntrySummaries(boolean refresh) {
        return _resourceProvider.get(refresh);
    }
    // endregion

    /**
     * Retrieve all tracker entries
     *
     * @return Observable<List<TrackerEntry>>
     */
    @Override
    public Observable<List<TrackerEntry>> getAll() {
        // Each list the DAO emits is converted as a whole into one list of entries.
        return _db.trackerEntryDao().getAll().flatMapSingle(trackerEntries -> Single.just(TrackerEntryConverter.toTrackerEntry(trackerEntries)));
    }

    /**
     * Save a tracker entry. If there is no ID, we just add it. Otherwise, we update the version we already have in the DB.
     *
     * @param trackerEntry TrackerEntry POCO to save.
     * @return Single<TrackerEntry>
     */
    @Override
    public Single<TrackerEntry> saveTrackerEntry(TrackerEntry trackerEntry) {
        return Single.just(trackerEntry)
                .map(TrackerEntryConverter::toTrackerEntity)
                .flatMap(trackerEntity -> {

                    Log.d(TAG, "Saving TrackerEntry: " + trackerEntry.getId());
                    // Every save marks the row as needing a push, whether it is an insert or an
                    // update.
                    trackerEntity.needsPush = true;
                    // The stamp is one minute behind the local clock, in ISO text. A save at
                    // 10:00:30 stores 09:59:30 on the same day.
                    trackerEntity.lastUpdated =
                            DateTimeConverter.toIsoString(LocalDateTime.now(ZoneId.systemDefault()).minusSeconds(60));

                    // An id of 0 means the entry has no row yet. Any other id is treated as an
                    // existing row.
                    if (trackerEntity.id == 0) {
                        // Turns a synchronous throw from the DAO call into an error Single instead
                        // of letting it escape flatMap.
                        try {
                            Log.d(TAG, "#saveTrackerEntry(): inserting");
                            // The result is built from what the insert emits, not from the input
                            // entry.
                            return _db.trackerEntryDao().insertEntity(trackerEntity).map(TrackerEntryConverter::toTrackerEntry);
                        } catch (Exception ex) {
                            return Single.error(ex);
                        }
                    } else {
                        try {
                            Log.d(TAG, "#saveTrackerEntry(): updating.");
                            // This blocks the thread the Single runs on until the update
                            // completes. The input entry is then returned unchanged, so the
                            // needsPush and lastUpdated values set above are not in it.
                            _db.trackerEntryDao().updateTrackerEntityAndImages(trackerEntity).blockingAwait();
                            return Single.just(trackerEntry);
                        } catch (Exception ex) {
                            return Single.error(ex);
                        }
                    }
                });
    }

    /**
     * Delete a TrackerEntry. Entries with a UID are marked as deleted; entries without one are removed locally.
     *
     * @param trackerEntry TrackerEntry POCO to delete.
     * @return Completable
     */
    @Override
    public Completable deleteTrackerEntry(TrackerEntry trackerEntry) {
        return Single.just(trackerEntry)
                .map(TrackerEntryConverter::toTrackerEntity)
                .flatMapCompletable(trackerEntity -> {
                    Log.d(TAG, "#deleteTrackerEntry()");
                    // An entry with a uid is kept and only flagged deleted, with its images
                    // updated along with it. An entry without one is removed outright.
                    if (!TextUtils.isEmpty(trackerEntity.uid)) {
                        trackerEntity.deleted = true;
                        return _db.trackerEntryDao().updateTrackerEntityAndImages(trackerEntity);
                    } else {
                        // The row is removed first and its images only after that completes. If
                        // the first step fails, the second never runs.
                        return _db.trackerEntryDao().removeById(trackerEntity.id)
                                .doOnSubscribe(disposable -> Log.d(TAG, "#deleteTrackerEntry(): No UID, just deleting locally."))
                                .andThen(_db.trackerEntryDao().removeImagesForTrackerEntity(trackerEntity.id));
                    }
                });
    }

    /**
     * Get count of tracker entries
     *
     * @return Single<Integer>
     */
    @Override
    public Single<Integer> getCount() {
        return _db.trackerEntryDao().getCount();
    }

    /**
     * Retrieve a tracker entry by UID
     *
     * @param uid String
     * @return Single<TrackerEntry>
     */
    @Override
    public Single<TrackerEntry> getTrackerEntryByUid(String uid) {
        return _db.trackerEntryDao().getTrackerEntityWithPhotosEagerly(uid).map(TrackerEntryConverter::toTrackerEntry);
    }

    /**
     * Retrieve a tracker entry by ID
     *
     * @param id int ID of entry on device to retrieve
     * @return Single<TrackerEntry>
     */
    @Override
    public Single<TrackerEntry> getTrackerEntryById(int id) {
        return _db.trackerEntryDao().getTrackerEntityWithPhotosEagerly(id).map(TrackerEntryConverter::toTrackerEntry);
    }
}
