/*
 * Loads trend reports for the trends screen and requests the emailed report. Both onFilter
 * variants query ITrendService on the io scheduler. Back on the main thread they record a filter
 * string in _filter and then publish the report. onTrendsEmail later sends the last recorded
 * filter to the remote API and turns the result into one of three event streams: success, empty or
 * error. Pending requests are held in a CompositeDisposable that onCleared clears.
 */
package com.zenrivex.ruconest.ui.haetracker;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zenrivex.ruconest.data.ITrendService;
import com.zenrivex.ruconest.data.model.TrendReport;
import com.zenrivex.ruconest.livedata.EventData;
import com.zenrivex.ruconest.remote.IRemoteApiClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.UnknownHostException;
import java.util.ArrayList;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

public class TrendsViewModel extends ViewModel {
    private static final String TAG = "TrendsViewModel";
    private MutableLiveData<TrendReport> _reportData = new MutableLiveData<>();
    private ITrendService _trendService;
    private IRemoteApiClient _apiClient;
    private CompositeDisposable _disposables = new CompositeDisposable();
    /**
     * Filter string sent with the email request: either a span name or a ddMMyyyy-ddMMyyyy range.
     * It is set only when a query succeeds, so it stays null until then. A failed query or a
     * custom-range selection keeps the previous value.
     */
    private MutableLiveData<String> _filter = new MutableLiveData<>();
    private MutableLiveData<EventData<Boolean>> _reportEmpty = new MutableLiveData<>();
    private MutableLiveData<EventData<Boolean>> _reportSuccess = new MutableLiveData<>();
    private MutableLiveData<EventData<ERROR_TYPE>> _reportError = new MutableLiveData<>();

    TrendsViewModel(ITrendService trendService, IRemoteApiClient apiClient){
        _trendService = trendService;
        _apiClient = apiClient;
    }

    void onFilter(ITrendService.TimeSpan timeSpan){
        // CUSTOM_RANGE has no query of its own. A report built from an empty list is published at
        // once, and _filter is left as it was until the date-range overload succeeds.
        if (timeSpan.getName() == ITrendService.TimeSpan.CUSTOM_RANGE.getName()){
            _reportData.setValue(
                    new TrendReport(
                            new ArrayList<>()
                    )
            );
            return;
        }
        Disposable sub = _trendService.getTrendsForTimeSpan(timeSpan)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (report)-> {
                            // The filter is recorded only on success. A failed request is logged
                            // and publishes nothing.
                            _filter.setValue(timeSpan.getName());
                            _reportData.setValue(report);
                        },
                        err -> Log.e(TAG, "#onFilter() time span request failed", err)
                );
        _disposables.add(sub);
    }

    void onFilter(LocalDateTime start, LocalDateTime end) {
        Disposable sub = _trendService.getTrendsForTimeRange(start, end)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (report) -> {
                            // Both bounds are formatted as two-digit day, two-digit month and
                            // four-digit year and joined with a hyphen. That gives a 17-character
                            // string.
                            _filter.setValue(
                                    start.format(DateTimeFormatter.ofPattern("ddMMyyyy"))
                                            + "-" +
                                    end.format(DateTimeFormatter.ofPattern("ddMMyyyy"))
                            );
                            _reportData.setValue(report);

                        },
                        err -> Log.e(TAG, "#onFilter() time range request failed", err)
                );
        _disposables.add(sub);

    }

    void onTrendsEmail(){
        // Sends _filter's current value, which is null if no report has loaded yet.
        Disposable sub = _apiClient.getMyDailyTrackerReport(_filter.getValue())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> {
                            Log.d(TAG, "#onTrendsEmail() subscribe success");
                            // A successful HTTP response with no body or a false success flag
                            // counts as empty. An unsuccessful response is OTHER. Only a
                            // successful response whose body has success set counts as success.
                            if (response.isSuccessful() && (
                                    response.body() == null || !response.body().success
                                    )){
                                Log.d(TAG, "NO CONTENT");
                                _reportEmpty.postValue(new EventData<>(true));
                            } else {
                                if (!response.isSuccessful()){
                                    Log.d(TAG, "Error");
                                    _reportError.postValue(new EventData<>(ERROR_TYPE.OTHER));
                                } else {
                                    _reportSuccess.setValue(new EventData<>(true));
                                }
                            }
                        },
                        err -> {
                            // A host that can't be resolved is reported as NETWORK; every other
                            // failure is OTHER.
                            if (err instanceof UnknownHostException){
                                _reportError.postValue(new EventData<>(ERROR_TYPE.NETWORK));
                            } else {
                                _reportError.setValue(new EventData<>(ERROR_TYPE.OTHER));
                            }
                        }
                );
        _disposables.add(sub);
    }

    LiveData<EventData<Boolean>> reportEmpty() {
        return _reportEmpty;
    }

    LiveData<EventData<ERROR_TYPE>> reportError() {
        return _reportError;
    }

    LiveData<EventData<Boolean>> reportResults() {
        return _reportSuccess;
    }

    LiveData<String> filterValue() {
        return _filter;
    }

    LiveData<TrendReport> trendReport() {
        return _reportData;
    }

    @Override
    protected void onCleared() {
        // Disposes pending requests so none deliver results to this cleared view model.
        _disposables.clear();
        super.onCleared();
    }

    enum ERROR_TYPE {
        NETWORK, OTHER
    }
}
