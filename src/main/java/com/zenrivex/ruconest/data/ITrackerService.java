/*
 * Declares tracker entry storage: an Observable of all entries, lookups by string uid or by int
 * id, save, delete and count as Singles or Completables, and entry summaries with an optional
 * forced refresh.
 */
package com.zenrivex.ruconest.data;

import com.zenrivex.ruconest.data.model.TrackerEntry;
import com.zenrivex.ruconest.data.model.TrackerEntrySummary;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

public interface ITrackerService {

    Observable<List<TrackerEntry>> getAll();

    Single<TrackerEntry> getTrackerEntryByUid(String uid);

    Single<TrackerEntry> getTrackerEntryById(int id);

    Completable deleteTrackerEntry(TrackerEntry entry);

    Single<TrackerEntry> saveTrackerEntry(TrackerEntry entry);

    Observable<List<TrackerEntrySummary>> getEntrySummaries(boolean forceRefresh);

    Single<Integer> getCount();

}
