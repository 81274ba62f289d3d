/*
 * Backs the profile screen: most on… methods start work on an injected account, auth or
 * achievement service, and results are published only through LiveData fields. Rx service calls
 * subscribe on the io scheduler and observe on the main thread, and each Disposable is added to
 * one CompositeDisposable that unSubscribe and onCleared clear. The profile wrapper held in
 * _profileData is shared state that later calls read, so photo delete and photo update return
 * early until a profile has been delivered. Every subscriber error handler publishes a
 * ServiceError on _error, sometimes alongside a false result event.
 */
package com.zenrivex.ruconest.ui.profile;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.data.IAccountService;
import com.zenrivex.ruconest.data.IAchievementService;
import com.zenrivex.ruconest.data.IAuthService;
import com.zenrivex.ruconest.data.model.Badge;
import com.zenrivex.ruconest.data.model.Photo;
import com.zenrivex.ruconest.data.model.ServiceError;
import com.zenrivex.ruconest.data.model.UserProfile;
import com.zenrivex.ruconest.data.model.UserProfileWrapper;
import com.zenrivex.ruconest.livedata.EventData;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Objects;

import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

public class ProfileViewModel extends ViewModel {
    private static final String TAG = "ProfileViewModel";
    /**
     * Holds every subscription started here; clear() disposes them but, unlike dispose(), leaves
     * the container usable, so calls made after unSubscribe() are still tracked.
     */
    private final CompositeDisposable _disposables = new CompositeDisposable();
    private final MutableLiveData<UserProfileWrapper> _profileData = new MutableLiveData<>();
    private final MutableLiveData<Photo> _photoData = new MutableLiveData<>();
    private final MutableLiveData<EventData<Boolean>> _loggedOut = new MutableLiveData<>();
    private final MutableLiveData<EventData<Boolean>> _updateProfile = new MutableLiveData<>();
    private final MutableLiveData<EventData<Boolean>> _createChildProfile = new MutableLiveData<>();
    private final MutableLiveData<EventData<Boolean>> _resetPasswordState = new MutableLiveData<>();
    private final MutableLiveData<EventData<ServiceError>> _error = new MutableLiveData<>();
    private final MutableLiveData<List<Badge>> _badges = new MutableLiveData<>();
    private final MutableLiveData<EventData<Boolean>> _editState = new MutableLiveData<>();
    private final MutableLiveData<ChangePasswordFormState> _passwordFormState =
            new MutableLiveData<>();
    private final MutableLiveData<List<ValidationResult>> _profileValidationResult =
            new MutableLiveData<>();

    /**
     * Edit mode flag, toggled by onEditSaveClick; it starts false, so the first toggle emits true.
     */
    private boolean _editing = false;

    private final IAccountService _accountService;
    private final IAuthService _authService;

    /**
     * Both services are dereferenced without null checks by the methods below, so both must be
     * non-null.
     */
    ProfileViewModel(IAccountService accountService, IAuthService authService){
        _accountService = accountService;
        _authService = authService;
    }

    public void onLoadProfileData(){
        _loadProfile();
    }

    /**
     * Disposes all pending subscriptions, so in-flight calls no longer update any LiveData; new
     * calls can still be started afterwards.
     */
    void unSubscribe(){ _disposables.clear(); }

    public LiveData<UserProfileWrapper> getProfileData() {
        return _profileData;
    }

    public LiveData<EventData<ServiceError>> getError(){
        return _error;
    }

    LiveData<EventData<Boolean>> getEditState(){
        return _editState;
    }

    LiveData<Photo> getProfilePhoto() { return _photoData; }

    public LiveData<EventData<Boolean>> getUpdateProfileResult() {
        return _updateProfile;
    }

    LiveData<EventData<Boolean>> getCreateChildProfileResult(){
        return _createChildProfile;
    }

    LiveData<List<Badge>> getUserAchievements(){ return _badges; }

    LiveData<EventData<Boolean>> getLogoutResult() {
        return _loggedOut;
    }

    LiveData<ChangePasswordFormState> getPasswordFormState(){
        return _passwordFormState;
    }

    LiveData<EventData<Boolean>> getResetPasswordState(){
        return _resetPasswordState;
    }

    LiveData<List<ValidationResult>> getProfileValidationResult(){
        return _profileValidationResult;
    }

    // Child profile CREATE ###################################################################
    void onCreateChildProfile(UserProfile profile, IAchievementService achievementService){
        // Emits true on the result LiveData on completion; on failure it emits false there and
        // also a ServiceError, so observers of either stream learn of it.
        Disposable disposable = _accountService.createChildProfile(profile)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                () -> _createChildProfile.setValue(new EventData<>(true)),
                throwable -> {
                    Log.e(TAG, "onCreateChildProfile onError():"+throwable.getMessage());
                    _createChildProfile.setValue(new EventData<>(false));
                    _error.setValue(new EventData<>(
                            new ServiceError((Exception)throwable, throwable.getMessage())
                    ));
                });
        _disposables.add(disposable);
    }

    // USER PROFILE UPDATE ###################################################################
    public void onUpdateProfile(UserProfile profile, IAchievementService achievementService) {
        // The trophy step is deferred: the create body runs only when subscribed, which andThen
        // does after updateProfile completes, and it runs on the computation scheduler; a null
        // achievementService just completes.
        Completable updateTrophyCase = Completable
                .create(emitter -> {
                    if(achievementService != null){
                        Log.d(TAG, "Thread: "+Thread.currentThread().getName());
                        // The count comes from the profile passed in, not from anything the
                        // service returns.
                        achievementService.updateProfileCount(profile.getFieldCount());
                    }
                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.computation());


        // A failed profile update skips the trophy step and goes straight to the error handler;
        // true is emitted only when both steps complete, and no false event is sent on failure.
        Disposable disposable = _accountService.updateProfile(profile).andThen(updateTrophyCase)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                   _updateProfile.setValue(new EventData<>(true));
                }, throwable -> {
                    Log.e(TAG, "onUpdateProfile onError():"+throwable.getMessage());
                    _error.setValue(new EventData<>(
                            new ServiceError((Exception)throwable, throwable.getMessage())
                    ));
                });

        _disposables.add(disposable);
    }

    // USER PROFILE PHOTO ###################################################################

    void onChildProfileCreatePhoto(Bitmap bitmap){
        // Encodes to JPEG at quality 80 in memory, so bitmap must be non-null; the photo is only
        // published through _photoData and nothing is uploaded here.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);

        Photo photo = new Photo
                .PhotoBuilder()
                .setData(byteArrayOutputStream.toByteArray())
                .setContentType("image/jpeg")
                .setName("profile_photo.jpeg")
                .build();

        _photoData.setValue(photo);

    }

    /**
     * Needs a loaded profile that has a photo; otherwise it returns without emitting anything.
     */
    void onDeleteProfilePhoto(){
        if(_profileData.getValue() == null)
            return;

        UserProfile profile = _profileData.getValue().getCurrentProfile();
        Photo currentPhoto = profile.getPhoto();

        UserProfile updatedProfile= new UserProfile.Builder().from(profile).setPhoto(null).build();

        if(currentPhoto == null){
            Log.d(TAG, "Missing photo!!! Nothing to delete??");
            return;
        }
        // Deletes by the photo's numeric id; success clears _photoData, failure publishes a
        // ServiceError and leaves _photoData unchanged.
        Disposable deleteDisposable = _accountService.deleteProfilePhoto(currentPhoto.getId())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
                    Log.d(TAG, "#onDeleteProfilePhoto() subscribe callback");
                    _photoData.setValue(null);
                }, throwable -> {
                    Log.e(TAG, "#onDeleteProfilePhoto(): " + throwable.getMessage());
                    _error.setValue(new EventData<>(new ServiceError((Exception)throwable, throwable.getMessage())));
                });
        _disposables.add(deleteDisposable);
    }

    void onUpdateProfilePhoto(Bitmap bitmap, IAchievementService achievementService){
        Log.d(TAG, "#onUpdateProfilePhoto()");
        // Reads the profile delivered earlier; with no wrapper yet, or a null current profile,
        // nothing is encoded or uploaded.
        UserProfileWrapper currentWrapper = _profileData.getValue();
        UserProfile userProfile = currentWrapper != null ? currentWrapper.getCurrentProfile() : null;
        if(userProfile == null){
            Log.w(TAG, "NO PROFILE!");
            return;
        }

        // Same encoding as onChildProfileCreatePhoto: JPEG quality 80, fixed name and content
        // type.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);

        Photo photo = new Photo
                .PhotoBuilder()
                .setData(byteArrayOutputStream.toByteArray())
                .setContentType("image/jpeg")
                .setName("profile_photo.jpeg")
                .build();

        Completable deleteProfilePhoto;
        // The old photo is deleted first only when it has a non-empty uid and a positive id; a
        // photo with id 0, for example, skips deletion and the step becomes an immediately
        // completing Completable.
        if(userProfile.getPhoto() != null && !TextUtils.isEmpty(userProfile.getPhoto().getUid()) && userProfile.getPhoto().getId() > 0){
            // doOnError below only logs; the error still propagates, so a failed delete prevents
            // the upload and reaches the subscriber's error handler.
            Log.d(TAG, "#onUpdateProfilePhoto(): deleting old photo.");
            // delete the old photo first
            deleteProfilePhoto = _accountService.deleteProfilePhoto(userProfile.getPhoto().getId())
                    .doOnError((throwable ->
                            Log.e(TAG, "#onUpdateProfilePhoto(): "+throwable.getMessage())
                    ))
                    .doOnComplete(() -> Log.d(TAG, "#onUpdateProfilePhoto(): delete complete."));
        }else{
            // no photo, no delete response
            deleteProfilePhoto = Completable.complete();
        }

        // andThen subscribes to the upload only after the delete step completes; the flatMap
        // updates the trophy case with the field count of the profile read before upload, then
        // passes the uploaded photo through unchanged.
        Disposable disposable = deleteProfilePhoto.andThen(
                _accountService.updateProfilePhoto(photo).flatMap(p -> { //update trophy case
                    if(achievementService != null)
                        achievementService.updateProfileCount(userProfile.getFieldCount());

                    return Single.just(p);
                    })
                )
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(p -> {
                    // The photo returned by the service, not the locally built one, becomes the
                    // published photo.
                    _photoData.setValue(p);

                    UserProfile updatedProfile = new UserProfile.Builder()
                            .from(userProfile)
                            .setPhoto(p)
                            .build();

                    // The new wrapper uses the updated profile as both current and parent, with
                    // child updates turned off, and replaces whatever wrapper was loaded.
                    UserProfileWrapper userProfileWrapper = new UserProfileWrapper.Builder()
                            .setCurrentProfile(updatedProfile)
                            .setParentProfile(updatedProfile)
                            .setUpdateChildren(false)
                            .build();

                    _profileData.setValue(userProfileWrapper);
                }, throwable -> {
                    _error.setValue(new EventData<>(new ServiceError((Exception)throwable, throwable.getMessage())));
                });

        _disposables.add(disposable);
    }

    /**
     * Each call flips edit mode and emits the new value: true on the first click, false on the
     * second, and so on.
     */
    void onEditSaveClick(){
        _editing = !_editing;
        _editState.setValue(new EventData<>(_editing));
    }

    void onLoadUserAchievements(IAchievementService achievementService){
        // Runs on the caller's thread with setValue, so it must be called on the main thread; the
        // service must be non-null.
        _badges.setValue(achievementService.getAllUserEarnedBadges());
    }

    void onLogout(){
        // True is emitted as soon as logout() returns; nothing it returns is inspected.
        _accountService.logout();
        _loggedOut.setValue(new EventData<>((true)));
    }

    // CHANGE PASSWORD ###################################################################
    void onPasswordFormDataChange(String currentPassword, String newPassword, String reenteredPassword){
        // Example: current "a", new "b", reentered "c" gives no current-password error but
        // invalid_password for the new one, so an error state is emitted; a filled current
        // password with matching new values gives the valid state.
        Integer currentPwError = TextUtils.isEmpty(currentPassword) ? R.string.empty_password_error : null;

        // an empty new password keeps the empty-password error
        Integer newPwError = R.string.empty_password_error;
        if(!TextUtils.isEmpty(newPassword)){
            newPwError = !newPassword.equals(reenteredPassword) ? R.string.invalid_password : null;
        }
        // Any non-null error id yields the error-carrying state; the boolean constructor is used
        // only when both checks pass.
        if(currentPwError!= null || newPwError != null){
            _passwordFormState.setValue(new ChangePasswordFormState(currentPwError, newPwError));
        }else{
            _passwordFormState.setValue(new ChangePasswordFormState(true));
        }

    }

    void onPasswordChangeSubmit(String oldPassword, String newPassword){
        // The result goes to _resetPasswordState: true on success, false plus a ServiceError on
        // failure; this method does not consult the password form state.
        Disposable disposable = _authService.changePassword(oldPassword, newPassword)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                   Log.d(TAG, "#onPasswordChangeSubmit().success");
                   _resetPasswordState.setValue(new EventData<>(true));
                }, throwable -> {
                    Log.e(TAG, "#onPasswordChangeSubmit().error "+throwable.getMessage());
                    _resetPasswordState.setValue(new EventData<>(false));
                    _error.setValue(new EventData<>(
                            new ServiceError((Exception)throwable, throwable.getMessage())
                            ));
                });

        _disposables.add(disposable);

    }

    // PRIVATE METHODS ###################################################################

    private void _loadProfile(){
        // Starts two independent requests, profile and photo, which may finish in either order;
        // each subscriber runs once per item the service emits.
        Log.d(TAG, "#_loadProfile(): init");

        Disposable _profileDisposable = _accountService.getProfile(true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(p -> {
                            Log.d(TAG, "_#loadProfile(): Received new profile data.");
                            _profileData.setValue(p);
                        }
                        , (throwable) -> {
                            Log.e(TAG, "#_loadProfile(): " + throwable.getMessage());
                            // The profile error carries a fixed message instead of the throwable's
                            // message.
                            _error.setValue(new EventData<>(new ServiceError((Exception) throwable, "There was an error obtaining profile data.")));
                        });
        _disposables.add(_profileDisposable);

        Disposable _photoDisposable = _accountService.getProfilePhoto()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(photo -> {
                    // An incoming photo with the same uid as the current one is ignored, e.g.
                    // current uid "abc" and incoming "abc" leaves _photoData untouched; a missing
                    // current photo or current uid always accepts the new one.
                    Photo currentPhoto = _photoData.getValue();
                    if(currentPhoto == null || currentPhoto.getUid() == null || !currentPhoto.getUid().equals(photo.getUid())){
                        Log.d(TAG, "#_loadProfile(): Received new profile photo.");
                        _photoData.setValue(photo);
                    }
                }, throwable -> {
                    Log.e(TAG, "#_loadProfile(): photo error " + throwable.getMessage());
                    _error.setValue(new EventData<>(new ServiceError((Exception)throwable, throwable.getMessage())));
                });
        _disposables.add(_photoDisposable);
    }

    // PROFILE VALIDATION ###################################################################
    public void validateProfile(UserProfile userProfile) {
        // Validators are added in a fixed order and whatever list validate() returns is emitted;
        // userProfile must be non-null. A missing birth date is passed as an empty string,
        // otherwise the date is formatted in the medium localized style of the default locale.
        FieldValidator validator = new FieldValidator()
                .addValidator(new EmptyValidator("First name", userProfile.getFirstName()))
                .addValidator(new EmptyValidator("Last name", userProfile.getLastName()))
                .addValidator(new EmptyValidator("Email", userProfile.getEmail()))
                .addValidator(new EmailValidator("Email", userProfile.getEmail()))
                .addValidator(new PhoneValidator("Phone", userProfile.getPhone()))
                .addValidator(new EmptyValidator("Zip", userProfile.getZip()))
                .addValidator(new EmptyValidator("Birthdate", userProfile.getBirthDate() != null ? userProfile.getBirthDate().format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)) : ""));

        List<ValidationResult> results = validator.validate();
        _profileValidationResult.setValue(results);
    }

    @Override
    protected void onCleared() {
        // Disposing here stops callbacks from setting LiveData after the ViewModel is cleared.
        _disposables.clear();
        super.onCleared();
    }
}
