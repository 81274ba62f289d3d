package com.zenrivex.ruconest.data;

import android.util.Log;

import com.zenrivex.ruconest.data.model.LoggedInUser;
import com.zenrivex.ruconest.data.model.Medication;
import com.zenrivex.ruconest.data.model.Registration;
import com.zenrivex.ruconest.data.model.RegistrationCode;
import com.zenrivex.ruconest.remote.IRemoteApiClient;
import com.zenrivex.ruconest.remote.errorhandler.RegistrationErrorHandler;
import com.zenrivex.ruconest.remote.exceptions.HttpRestApiException;
import com.zenrivex.ruconest.remote.model.MedicationList;
import com.zenrivex.ruconest.remote.model.RemoteRegistrationRequest;
import com.zenrivex.ruconest.remote.model.response.APISuccessMessageResponse;
import com.zenrivex.ruconest.remote.model.response.LoginResponse;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.LocalDateTime;

import retrofit2.Response;

/**
 * Logs in against the REST API and keeps the session in local storage. The parent's session is
 * stored as the logged-in user, with the email address as user id and display name; a child
 * profile's session is stored separately as the child user, so the parent's refresh token stays
 * available for switching back.
 */
public class AuthService implements IAuthService {
    private static final String TAG = "AuthService";

    private final IRemoteApiClient _api;
    private final ILocalStorageService _state;

    AuthService(IRemoteApiClient api, ILocalStorageService state) {
        _api = api;
        _state = state;
    }

    /**
     * Renews the stored session with its refresh token. The argument (a user id or a display
     * name, depending on the caller) is not used: the stored user decides.
     */
    @Override
    public Single<LoggedInUser> login(String emailAddress) {
        return Single.defer(() -> {
            LoggedInUser stored = _state.getLoggedInUser();
            if (stored == null || stored.refreshToken() == null) {
                return Single.error(new IllegalStateException("There is no session to renew. Please log in."));
            }
            return _api.login(stored.refreshToken())
                    .map(response -> toUser(response, stored.getUserId(), stored.getDisplayName(), stored.refreshToken()))
                    .doOnSuccess(_state::setLoggedInUser);
        });
    }

    /**
     * Logs in with email address and password; the third argument is the FCM device id.
     */
    @Override
    public Single<LoggedInUser> login(String emailAddress, String password, String fcmDeviceId) {
        return _api.login(emailAddress, password, fcmDeviceId)
                .map(response -> toUser(response, emailAddress, emailAddress, null))
                .doOnSuccess(_state::setLoggedInUser);
    }

    /**
     * Logs in as a child profile of the stored user. Called with the child's profile id and
     * display name.
     */
    @Override
    public Single<LoggedInUser> childLogin(String profileId, String displayName) {
        return Single.defer(() -> {
            LoggedInUser parent = _state.getLoggedInUser();
            if (parent == null || parent.token() == null) {
                return Single.error(new IllegalStateException("There is no session to switch profiles from. Please log in."));
            }
            return _api.childLogin(profileId, parent.token())
                    .map(response -> toUser(response, profileId, displayName, null))
                    .doOnSuccess(_state::setChildLoggedInUser);
        });
    }

    @Override
    public Completable forgotPassword(String emailAddress) {
        return _api.forgotPassword(emailAddress)
                .doOnSuccess(AuthService::checkSuccess)
                .ignoreElement();
    }

    @Override
    public Completable register(Registration registration) {
        return Single.fromCallable(() -> toRequest(registration))
                .flatMap(_api::register)
                .doOnSuccess(RegistrationErrorHandler::handle)
                .ignoreElement();
    }

    /**
     * Called with the old and the new password. The client checks the response.
     */
    @Override
    public Completable changePassword(String oldPassword, String newPassword) {
        return _api.changePassword(oldPassword, newPassword)
                .ignoreElement();
    }

    /**
     * Called with the emailed code, the new password and the email address, which is the order
     * RemoteHttpApiClient.resetPassword takes them in. The client checks the response.
     */
    @Override
    public Completable resetPassword(String code, String newPassword, String emailAddress) {
        return _api.resetPassword(code, newPassword, emailAddress)
                .ignoreElement();
    }

    @Override
    public Single<RegistrationCode> validateActivationCode(String code) {
        return _api.validateActivationCode(code)
                .map(response -> new RegistrationCode(code,
                        response.isSuccessful() && response.body() != null && response.body().valid));
    }

    /**
     * Turns a token response into a user whose session ends expires_in seconds from now. A
     * response without a refresh token keeps the given one.
     */
    private static LoggedInUser toUser(Response<LoginResponse> response, String userId, String displayName,
                                       String previousRefreshToken) throws HttpRestApiException {
        LoginResponse body = response.body();
        if (!response.isSuccessful() || body == null || body.access_token == null) {
            Log.e(TAG, "#toUser(): login refused with status " + response.code());
            throw new HttpRestApiException(response.code(), response.errorBody(), "Unable to log in.");
        }
        String refreshToken = body.refresh_token != null ? body.refresh_token : previousRefreshToken;
        return new LoggedInUser(userId, displayName, body.access_token, refreshToken,
                LocalDateTime.now().plusSeconds(body.expires_in));
    }

    private static void checkSuccess(Response<APISuccessMessageResponse> response) throws HttpRestApiException {
        APISuccessMessageResponse body = response.body();
        if (!response.isSuccessful() || body == null || !body.success) {
            String message = body != null && body.message != null ? body.message : "Unknown error";
            throw new HttpRestApiException(response.code(), response.errorBody(), message);
        }
    }

    private static RemoteRegistrationRequest toRequest(Registration registration) {
        RemoteRegistrationRequest request = new RemoteRegistrationRequest();
        request.first_name = registration.firstname;
        request.last_name = registration.lastname;
        request.zip = registration.zipCode;
        request.birth_date = registration.birthday;
        request.phone = registration.phone;
        request.email = registration.email;
        request.password = registration.password;
        request.i_am_an_hae_type = registration.userType;

        List<MedicationList> medications = new ArrayList<>();
        if (registration.medications != null) {
            for (Medication medication : registration.medications) {
                MedicationList item = new MedicationList();
                item.setMedicationTaken(medication.name);
                item.setDose(medication.dose);
                medications.add(item);
            }
        }
        request.medication_list = medications;
        return request;
    }
}
