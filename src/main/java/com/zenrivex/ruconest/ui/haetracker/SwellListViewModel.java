/*
 * Loads tracker entry summaries from ITrackerService off the main thread and publishes them in one
 * LiveData as a Resource that goes from LOADING to SUCCESS or ERROR. It can also narrow the list
 * to a date range and delete draft entries. Each subscription is added to one CompositeDisposable.
 * Calling unsubscribe, onCleared or filterTrackerSummary clears it and cancels results that are
 * still pending.
 */
package com.zenrivex.ruconest.ui.haetracker;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zenrivex.ruconest.data.ITrackerService;
import com.zenrivex.ruconest.data.model.TrackerEntrySummary;
import com.zenrivex.ruconest.livedata.Resource;
import com.zenrivex.ruconest.livedata.Status;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.threeten.bp.LocalDateTime;

class SwellListViewModel extends ViewModel {
    private final static String TAG = "SwellListViewModel";
    private final ITrackerService _trackerService;
    private final MutableLiveData<Resource<List<TrackerEntrySummary>>> _summaryData = new MutableLiveData<>();
    private final CompositeDisposable _disposables = new CompositeDisposable();

    SwellListViewModel(ITrackerService trackerService) {
        _trackerService = trackerService;
    }

    LiveData<Resource<List<TrackerEntrySummary>>> trackerList() {
        return _summaryData;
    }

    void unsubscribe() {
        _disposables.clear();
    }

    void loadTrackerSummary() {
        Resource<List<TrackerEntrySummary>> previousResource = new Resource<>(Status.LOADING, null, null);
        // Observers get LOADING with no data before the query starts; setValue must be called on
        // the main thread.
        _summaryData.setValue(previousResource);
        // The query runs on the shared single-thread scheduler, and results are delivered on the
        // main thread, where setValue is allowed.
        Disposable summaryDisposable = _trackerService.getEntrySummaries(true)
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::acceptSummaries, this::onError);
        _disposables.add(summaryDisposable);

    }

    void deleteDraftEntry(TrackerEntrySummary summary) {

        // Entries that are not drafts are only logged and never deleted.
        if (!summary.isDraft) {
            Log.e(TAG, "Can only delete drafts, ignoring request.");
            return;
        } else {
            // Loads the full entry by id, then deletes it. The inner delete subscription is not
            // added to _disposables, and neither step changes _summaryData.
            Disposable deleteDisposable = _trackerService.getTrackerEntryById(summary.id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((entryResult) ->
                            _trackerService.deleteTrackerEntry(entryResult).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(() -> {}, (deleteError) -> Log.e(TAG, "#deleteDraftEntry", deleteError))
                    , (error)-> Log.e(TAG, "#deleteDraftEntry", error));
            _disposables.add(deleteDisposable);
        }
    }
    private void acceptSummaries(List<TrackerEntrySummary> summaries) {
        Resource<List<TrackerEntrySummary>> successResource = new Resource<>(Status.SUCCESS, summaries, null);
        Log.d(TAG, "accepting " + summaries.size() + " summaries");
        _summaryData.setValue(successResource);
    }

    private void onError(Throwable error) {
        // Only the message is kept, so the UI sees the error text and no data.
        Resource<List<TrackerEntrySummary>> errorResource = new Resource<>(Status.ERROR, null, error.getMessage());
        _summaryData.setValue(errorResource);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // clear ends every pending subscription, so no callback touches _summaryData after the
        // ViewModel is gone.
        _disposables.clear();
    }

    void filterTrackerSummary(LocalDateTime from, LocalDateTime to) {

        // Clearing first cancels any load or earlier filter still running, so a slower earlier
        // result cannot overwrite the filtered list.
        _disposables.clear();

        Disposable filterDisposable = _trackerService.getEntrySummaries(false)
                .firstOrError()
                .flattenAsObservable((list) -> list)
                .filter(item-> {
                    // Both bounds are exclusive and a null bound means no limit; with from at
                    // 10:00, an entry at 10:00 is dropped and one at 10:01 is kept.
                    if (from != null)
                        return item.entryDate.isAfter(from);
                    else
                        return true;
                })
                .filter(item-> {
                    if (to != null)
                        return item.entryDate.isBefore(to);
                    else
                        return true;
                })
                .toList()
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::acceptSummaries, this::onError);

        _disposables.add(filterDisposable);

    }
}
