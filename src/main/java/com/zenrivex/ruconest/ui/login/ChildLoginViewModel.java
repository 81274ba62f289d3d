/*
 * Runs a child login through the auth service on the IO scheduler and publishes either a
 * LoginResult event or a ServiceError event to the fragment. Its subscriptions are disposed when
 * the view model is cleared.
 */
package com.zenrivex.ruconest.ui.login;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zenrivex.ruconest.data.IAuthService;
import com.zenrivex.ruconest.data.model.ServiceError;
import com.zenrivex.ruconest.livedata.EventData;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.UnknownHostException;

public class ChildLoginViewModel extends ViewModel {
    private static final String TAG = "ChildLoginViewModel";
    private final MutableLiveData<EventData<LoginResult>> _childLoginResult = new MutableLiveData<>();
    private final MutableLiveData<EventData<ServiceError>> _errorMessage = new MutableLiveData<>();
    private final CompositeDisposable _disposables = new CompositeDisposable();

    /**
     * Supplied by ChildLoginViewModelFactory from Core.
     */
    private final IAuthService _authService;

    ChildLoginViewModel(IAuthService authService) {
        _authService = authService;
    }

    LiveData<EventData<LoginResult>> childLoginResult() {
        return _childLoginResult;
    }

    LiveData<EventData<ServiceError>> getError() {
        return _errorMessage;
    }

    void onChildLogin(String profileId, String username) {
        // Both outcomes use postValue even though observeOn already delivers on the main thread,
        // so values reach observers in a later main-thread pass.
        Disposable disposable = _authService.childLogin(profileId, username)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    Log.d(TAG, "#onChildLoginLogin(): posting value");
                    _childLoginResult.postValue(new EventData<>(new LoginResult(result)));
                }, e -> {
                    // An unreachable host gets a fixed connectivity message; any other error
                    // passes on its own getMessage(), which may be null.
                    if (e instanceof UnknownHostException) {
                        _errorMessage.postValue((new EventData<>(new ServiceError((Exception) e, "There was an error reaching the remote server. Are you connected to the internet?"))));
                    } else {
                        _errorMessage.postValue(new EventData<ServiceError>(new ServiceError((Exception) e, e.getMessage())));
                    }
                });

        _disposables.add(disposable);
    }

    @Override
    protected void onCleared() {
        // Disposing an unfinished login means no result is posted after the owner is destroyed.
        _disposables.clear();
        super.onCleared();
    }
}
