package com.zenrivex.ruconest.data;

import android.util.Log;

import com.zenrivex.ruconest.data.model.TrackerEntrySummary;
import com.zenrivex.ruconest.data.persistence.AppDatabase;
import com.zenrivex.ruconest.data.persistence.TrackerEntryConverter;
import com.zenrivex.ruconest.data.persistence.entities.TrackerEntity;
import com.zenrivex.ruconest.sync.TrackerEntrySyncProvider;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.threeten.bp.LocalDateTime;

/**
 * Emits summaries of the tracker entries not marked deleted (drafts first, then newest attack
 * first) each time the tracker table changes. On the first emission a background sync with the
 * server is started when the caller asks for one or the table is empty; the table changes the
 * sync makes are emitted in turn. Only one sync runs at a time, so new entries are never posted
 * twice.
 */
public class TrackerNetworkResourceProvider implements INetworkResourceProvider<List<TrackerEntrySummary>> {
    private static final String TAG = "TrackerNetworkResourceProvider";

    private final AppDatabase _db;
    private final TrackerEntrySyncProvider _syncProvider;
    private final AtomicBoolean _syncing = new AtomicBoolean(false);

    TrackerNetworkResourceProvider(AppDatabase db, TrackerEntrySyncProvider syncProvider) {
        _db = db;
        _syncProvider = syncProvider;
    }

    @Override
    public Observable<List<TrackerEntrySummary>> get(boolean forceUpdate) {
        return _db.trackerEntryDao()
            .getAllNotDeleted()
            .doOnNext(new Consumer<List<TrackerEntity>>() {
                // Only the first emission can start a sync.
                boolean first = true;

                @Override
                public void accept(List<TrackerEntity> entities) throws Exception {
                    if (this.first) {
                        this.first = false;
                        if (entities.isEmpty() || forceUpdate) {
                            sync();
                        }
                    }
                }
            })
            .map(TrackerEntryConverter::toTrackerSummary);
    }

    @Override
    public Observable<List<TrackerEntrySummary>> get(LocalDateTime ifOlderThan) {
        // No sync time is kept for tracker entries, so a threshold always syncs.
        return get(true);
    }

    @Override
    public Completable set(List<TrackerEntrySummary> summaries) {
        return Completable.error(new UnsupportedOperationException("Summaries are read-only; save entries through TrackerService."));
    }

    /**
     * Fire-and-forget: errors are logged here and reported by the sync provider through its error
     * callback. A request made while a sync runs is dropped.
     */
    private void sync() {
        if (!_syncing.compareAndSet(false, true)) {
            Log.d(TAG, "#sync(): already running");
            return;
        }
        _syncProvider.update()
            .subscribeOn(Schedulers.io())
            .doFinally(() -> _syncing.set(false))
            .subscribe(
                () -> Log.d(TAG, "#sync() onComplete"),
                error -> Log.e(TAG, "#sync() Caught: " + error.getMessage())
            );
    }
}
