package com.zenrivex.ruconest.ui.login;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zenrivex.ruconest.data.IAccountService;
import com.zenrivex.ruconest.data.IAuthService;
import com.zenrivex.ruconest.data.model.ServiceError;
import com.zenrivex.ruconest.data.model.UserProfileWrapper;
import com.zenrivex.ruconest.livedata.EventData;
import com.zenrivex.ruconest.sync.ISyncProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * Runs login, session renewal, password reset and terms checks on the io scheduler. Each outcome
 * is published once, wrapped in EventData.
 */
public class LoginViewModel extends ViewModel {

    private static final String TAG = "LoginViewModel";

    private final MutableLiveData<EventData<LoginResult>> _loginResult;
    private final MutableLiveData<EventData<String>> _errorMessage;
    private final MutableLiveData<EventData<Boolean>> _lostPasswordResult;
    private final MutableLiveData<EventData<Boolean>> _needsTerms;
    private final MutableLiveData<EventData<Boolean>> _resetPasswordResult;
    private final MutableLiveData<EventData<UserProfileWrapper>> _profileResult;
    private final MutableLiveData<EventData<ServiceError>> _error;
    /**
     * Holds every subscription so onCleared can dispose of them together.
     */
    private final CompositeDisposable _disposables;
    private final IAuthService _authService;
    private final IAccountService _accountService;
    private final ISyncProvider _syncProvider;


    LoginViewModel(IAuthService authService, IAccountService accountService, ISyncProvider syncProvider) {
        _disposables = new CompositeDisposable();

        _loginResult = new MutableLiveData<>();
        _lostPasswordResult = new MutableLiveData<>();
        _resetPasswordResult = new MutableLiveData<>();
        _errorMessage = new MutableLiveData<>();
        _needsTerms = new MutableLiveData<>();
        _profileResult = new MutableLiveData<>();
        _error = new MutableLiveData<>();

        _authService = authService;
        _accountService = accountService;
        _syncProvider = syncProvider;

    }

    //region FACADE

    /**
     * Use `IAuthService.login` to execute the login feature and update the LoginResult LiveData instance
     *
     * @param username String username or email for login
     * @param password String of the user's password
     * @param fcmToken String FCM token sent along with the login
     */
    void onLogin(final String username, final String password, String fcmToken) {
        // Each call starts a new request. Nothing cancels an earlier login still in flight.
        Disposable disposable = _authService.login(username, password, fcmToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loggedInUser -> {
                    Log.d(TAG, "#onLogin(): posting value");
                    _loginResult.postValue(new EventData<>(new LoginResult(loggedInUser)));
                }, throwable -> {
                    // An unreachable host gets a fixed message. Other failures pass on the
                    // throwable's own message, which may be null.
                    if (throwable instanceof UnknownHostException) {
                        _errorMessage.postValue(new EventData<>("There was an error reaching the remote server. Are you connected to the internet?"));
                    } else {
                        _errorMessage.postValue(new EventData<>(throwable.getMessage()));
                    }
                });
        _disposables.add(disposable);

    }

    /**
     * Use `IAuthService.login` to renew the stored user's session and update the LoginResult LiveData instance
     *
     * @param userId String id of the stored user
     */
    void onLogin(final String userId) {
        // Renews by user id alone. Failures go to serviceError(), not error().
        Disposable disposable = _authService.login(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loggedInUser -> {
                    Log.d(TAG, "#onLogin(): posting value");
                    _loginResult.postValue(new EventData<>(new LoginResult(loggedInUser)));
                }, throwable -> {
                    if (throwable instanceof UnknownHostException) {
                        _error.postValue(new EventData<>(new ServiceError((Exception) throwable,
                                "There was an error reaching the remote server. Are you connected to the internet?")));
                    } else {
                        _error.postValue(new EventData<>(new ServiceError((Exception) throwable, throwable.getMessage())));
                    }
                });
        _disposables.add(disposable);
    }

    /**
     * Use `forgotPassword(email)` to request a password reset,
     * and update the lostPasswordResult LiveData instance.
     *
     * @param email String email of the account associated with login
     */
    void onRequestForgottenPassword(final String email) {
        Disposable disposable = _authService.forgotPassword(email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    Log.d(TAG, "#onRequestForgottenPassword() onSuccess");
                    // setValue is allowed here because observeOn has moved the callback to the
                    // main thread.
                    _lostPasswordResult.setValue(new EventData<>(true));

                }, throwable -> {
                    Log.e(TAG, "#onRequestForgottenPassword() Caught: " + throwable.getMessage());
                    _lostPasswordResult.setValue(new EventData<>(false));

                });
        _disposables.add(disposable);
    }

    /**
     * Use the code sent to the user in order to confirm
     * a new password with IAuthService.resetPassword().
     */
    void onResetForgottenPassword(String code, String newPassword, String email) {
        Disposable disposable = _authService.resetPassword(code, newPassword, email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    Log.d(TAG, "#onResetForgottenPassword().onSuccess");
                    _resetPasswordResult.setValue(new EventData<>(true));

                }, throwable -> {
                    Log.e(TAG, "#onResetForgottenPassword() Caught: " + throwable.getMessage());
                    _resetPasswordResult.setValue(new EventData<>(false));
                    // A failure is published on both resetPasswordResult and error().
                    _errorMessage.setValue(new EventData<>(throwable.getMessage()));

                });
        _disposables.add(disposable);
    }


    /**
     * Syncs, then fetches the profile and checks whether the current terms of service
     * have been accepted.
     */
    void onCheckTerms() {
        Log.d(TAG, "#onCheckTerms()");

        // The sync must complete before the profile is read. A sync error skips the profile and
        // lands in the error branch.
        Disposable disposable = _syncProvider.update()
                .doOnError(e -> Log.d(TAG, "#onCheckTerms(): " + e.getMessage()))
                .doOnComplete(() -> Log.d(TAG, "#onCheckTerms(): OnComplete()"))
                .andThen(_accountService.getProfile(false))
                .firstOrError()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(profile -> {
                    Log.d(TAG, "#onCheckTerms(): received profile");
                    String[] tos = profile
                            .getCurrentProfile()
                            .getTermsOfService();
                    boolean accepted;
                    // Terms count as accepted only when the list holds exactly this version
                    // string. A null list counts as not accepted.
                    if (tos != null) {
                        accepted = Arrays.stream(tos)
                                .anyMatch(o -> "2022-06-13".equals(o));
                    } else {
                        accepted = false;
                    }

                    Log.d(TAG, "#onCheckTerms() TOS results: " + accepted);
                    // The terms result is posted before the profile.
                    _needsTerms.postValue(new EventData<>(!accepted));

                    Log.d(TAG, "#onCheckTerms(): setting profile for MainActivity");
                    _profileResult.postValue(new EventData<>(profile));
                }, throwable -> {
                    Log.e(TAG, "#onCheckTerms() caught: " + throwable.getMessage());
                    _errorMessage.postValue(new EventData<>("There was an unexpected error fetching the profile: " + throwable.getMessage()));
                });
        _disposables.add(disposable);
    }


    //endregion FACADE

    /**
     * <p>Contains the return value of the Terms service check. A `Boolean` value will indicate
     * if the user needs to agree to terms and conditions before completing log in. </p>
     * * TRUE - show the Terms and Conditions; if user confirm, continue login
     * * FALSE - user's terms are up-to-date; continue login
     *
     * @return LiveData object encapsulating a Boolean
     */
    LiveData<EventData<Boolean>> termsCheckResult() {
        return _needsTerms;
    }


    LiveData<EventData<UserProfileWrapper>> profileResult() {
        return _profileResult;
    }

    /**
     * <p>Contains the return value of the forgot password submission. A `Boolean` value,
     * `TRUE` if the request succeeded and `FALSE` if it failed.</p>
     *
     * @return LiveData object encapsulating a Boolean
     */
    LiveData<EventData<Boolean>> forgotPasswordResult() {
        return _lostPasswordResult;
    }

    /**
     * <p>Contains the return from the service call to log in the user. A `LoginResult` value
     * holding the authenticated user.</p>
     *
     * @return LiveData object encapsulating a LoginResult
     */
    LiveData<EventData<LoginResult>> loginResult() {
        return _loginResult;
    }

    /**
     * <p>Contains the return from the service call to reset the user's forgotten password.
     * A `Boolean` value indicating the success or failure of the reset.</p>
     *
     * @return LiveData object encapsulating a Boolean
     */
    LiveData<EventData<Boolean>> resetPasswordResult() {
        return _resetPasswordResult;
    }

    /**
     * <p>Contains the String return containing error messages from the various
     * service calls.</p>
     *
     * @return LiveData object encapsulating a String
     */
    LiveData<EventData<String>> error() {
        return _errorMessage;
    }

    /**
     * <p>Contains the errors from the session renewal login.</p>
     *
     * @return LiveData object encapsulating a ServiceError
     */
    LiveData<EventData<ServiceError>> serviceError() {
        return _error;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // clear() disposes all subscriptions but leaves the container usable.
        _disposables.clear();
    }
}
