package com.zenrivex.ruconest.ui.login;

import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.data.IAccountService;
import com.zenrivex.ruconest.data.IAuthService;
import com.zenrivex.ruconest.data.model.Medication;
import com.zenrivex.ruconest.data.model.Registration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Validates the registration form and sends the registration. Every submit publishes a new
 * RegistrationFormState holding one string id per failed field; the fragment registers only when
 * that state is valid.
 */
public class RegistrationViewModel extends ViewModel {

    private static final String TAG = "RegistrationViewModel";

    /**
     * The format PhoneValidator accepts and MaskWatcher.buildUSPhone produces, e.g. "123-456-7890".
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^[0-9]{3}-[0-9]{3}-[0-9]{4}$");
    /**
     * A US zip code: five digits, optionally followed by a hyphen and four more.
     */
    private static final Pattern ZIP_PATTERN = Pattern.compile("^[0-9]{5}(-[0-9]{4})?$");

    private final MutableLiveData<RegistrationFormState> _registrationFormState = new MutableLiveData<>();
    private final MutableLiveData<RegistrationResult> _registrationResult = new MutableLiveData<>();
    private final CompositeDisposable _disposables = new CompositeDisposable();
    private final IAccountService _accountService;
    private final IAuthService _authService;

    RegistrationViewModel(IAccountService accountService, IAuthService authService) {
        _accountService = accountService;
        _authService = authService;
    }

    LiveData<RegistrationFormState> getRegistrationFormState() {
        return _registrationFormState;
    }

    LiveData<RegistrationResult> getRegistrationResult() {
        return _registrationResult;
    }

    /**
     * Sends the registration. Success publishes the registration with success=true and marks this
     * device as registered; failure publishes the registration_error string id.
     *
     * @param birthday ISO local date, e.g. "1990-03-05"
     */
    void register(String email, String password, String zip, List<Medication> medications,
                  String firstName, String lastName, String birthday, String userType, String phone) {
        final Registration registration = new Registration();
        registration.email = email.trim();
        registration.password = password;
        registration.zipCode = zip.trim();
        registration.medications = medications;
        registration.firstname = firstName.trim();
        registration.lastname = lastName.trim();
        registration.birthday = birthday;
        registration.userType = userType;
        registration.phone = phone;

        Disposable disposable = _authService.register(registration)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    Log.d(TAG, "#register() onComplete");
                    _accountService.setIsRegistered();
                    registration.success = true;
                    _registrationResult.setValue(new RegistrationResult(registration));
                }, throwable -> {
                    Log.e(TAG, "#register() Caught: " + throwable.getMessage());
                    _registrationResult.setValue(new RegistrationResult(Integer.valueOf(R.string.registration_error)));
                });
        _disposables.add(disposable);
    }

    /**
     * Checks every field and publishes the resulting form state. The fragment shows only the
     * first error, in the order username, password, zip, drug, first name, last name, birthday,
     * user type, phone.
     *
     * @param birthday ISO local date, or "" when none was picked
     */
    void registrationDataChanged(String email, String confirmEmail, String password, String confirmPassword,
                                 String zip, List<Medication> medications, String firstName, String lastName,
                                 String birthday, String userType, String phone) {
        RegistrationFormState state = new RegistrationFormState();

        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
            state.setUsernameError(R.string.invalid_email);
        } else if (confirmEmail == null || !email.trim().equalsIgnoreCase(confirmEmail.trim())) {
            state.setUsernameError(R.string.email_mismatch);
        }

        if (TextUtils.isEmpty(password)) {
            state.setPasswordError(R.string.empty_password_error);
        } else if (!password.equals(confirmPassword)) {
            state.setPasswordError(R.string.invalid_password);
        }

        if (zip == null || !ZIP_PATTERN.matcher(zip.trim()).matches()) {
            state.setZipCodeError(R.string.invalid_zip);
        }

        if (medications == null || medications.isEmpty()) {
            state.setSelectedDrugError(R.string.select_medication_error);
        }

        if (firstName == null || firstName.trim().isEmpty()) {
            state.setFirstNameError(R.string.first_name_required);
        }

        if (lastName == null || lastName.trim().isEmpty()) {
            state.setLastNameError(R.string.last_name_required);
        }

        if (TextUtils.isEmpty(birthday)) {
            state.setBirthdayError(R.string.birthday_required);
        }

        if (TextUtils.isEmpty(userType)) {
            state.setUserTypeError(R.string.user_type_required);
        }

        // The phone is optional; a non-empty number must be in the masked form.
        if (!TextUtils.isEmpty(phone) && !PHONE_PATTERN.matcher(phone).matches()) {
            state.setPhoneError(R.string.invalid_phone_format);
        }

        _registrationFormState.setValue(state);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        _disposables.clear();
    }
}
