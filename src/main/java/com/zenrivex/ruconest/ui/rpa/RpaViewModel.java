/*
 * Service calls run on the io scheduler, and their results are set on the main thread into
 * MutableLiveData fields exposed as read-only LiveData. Every subscription goes into one
 * CompositeDisposable that onCleared clears, so a response arriving after that never reaches the
 * LiveData.
 */
package com.zenrivex.ruconest.ui.rpa;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zenrivex.ruconest.data.IAccountService;
import com.zenrivex.ruconest.data.model.Photo;
import com.zenrivex.ruconest.data.model.RpaProfile;
import com.zenrivex.ruconest.data.model.ServiceError;
import com.zenrivex.ruconest.livedata.EventData;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Fetches the RPA profile once, at construction. It exposes the profile, the photo and
 * call-request results as LiveData, while failures are posted to _error (a failed call request also
 * posts false to its result).
 */
public class RpaViewModel extends ViewModel {
    private static final String TAG = "RpaViewModel";

    private final MutableLiveData<RpaProfile> _profileData;
    private final MutableLiveData<Photo> _profilePhoto;
    /**
     * Receives a ServiceError, wrapped in EventData, for each failed service call.
     */
    private final MutableLiveData<EventData<ServiceError>> _error;
    private final MutableLiveData<EventData<Boolean>> _callRequest;
    /**
     * Supplies the profile fetch and the call request; passed in by RpaViewModelFactory.
     */
    private final IAccountService _service;
    private final CompositeDisposable _disposables;

    RpaViewModel(IAccountService service) {
        _profileData = new MutableLiveData<>();
        _callRequest = new MutableLiveData<>();
        _profilePhoto = new MutableLiveData<>();
        _disposables = new CompositeDisposable();
        _service = service;
        _error = new MutableLiveData<>();
        // The fetch starts in the constructor, so it happens once per ViewModel even if the
        // fragment's view is rebuilt.
        _loadRpaProfileData();
    }

    /**
     * Returned as LiveData so that callers cannot set values.
     */
    LiveData<Photo> getPhotoData() {
        return _profilePhoto;
    }

    LiveData<RpaProfile> getProfileData() {
        return _profileData;
    }

    public LiveData<EventData<Boolean>> callRequest() {
        return _callRequest;
    }

    /**
     * Each call sends a new request, and each request posts its own result.
     */
    public void onRequestCall() {
        Log.d(TAG, "#onRequestCall()");
        Disposable d = _service.rpaCallRequest()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((result) -> {
                    Log.d(TAG, "#onRequestCall() success");
                    // setValue must run on the main thread, which observeOn ensures. Failures post
                    // false to _callRequest and also go to _error.
                    _callRequest.setValue(new EventData<>(true));
                }, (error) -> {
                    _error.setValue(new EventData<>(new ServiceError((Exception)error, "There was an error requesting a call")));
                    _callRequest.setValue(new EventData<>(false));
                });

        _disposables.add(d);
    }

    private void _loadRpaProfileData() {
        Log.d(TAG, "#_loadRpaProfileData()");
        Disposable d = _service.getRpaProfile(true)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe((profile) -> {
                Log.d(TAG, "_loadRpaProfileData.onSuccess()");
                // The profile is set before the photo, and the photo is published on its own so
                // the fragment can decode it separately. profile.photo may be null, which the
                // fragment checks.
                _profileData.setValue(profile);
                _profilePhoto.setValue(profile.photo);
            }, (error) -> {
                _error.setValue(new EventData<>(new ServiceError((Exception) error, "There was an error obtaining profile data.")));
            });

        _disposables.add(d);
    }

    @Override
    protected void onCleared() {
        Log.d(TAG, "#onCleared()");
        super.onCleared();
        // Disposes pending service calls, so none of them sets a value after the ViewModel is
        // cleared.
        _disposables.clear();
    }
}
