package com.zenrivex.ruconest.data;

import com.zenrivex.ruconest.data.model.LoggedInUser;
import com.zenrivex.ruconest.data.model.Registration;
import com.zenrivex.ruconest.data.model.RegistrationCode;

import io.reactivex.Completable;
import io.reactivex.Single;

public interface IAuthService {

    /**
     * Three login forms: a renewal of the stored session, by email address, password and FCM
     * device id, and a child login by profile id and display name.
     */
    Single<LoggedInUser> login(String emailAddress);
    Single<LoggedInUser> login(String emailAddress, String password, String fcmDeviceId);
    Single<LoggedInUser> childLogin(String profileId, String displayName);

    Completable forgotPassword(String emailAddress);
    Completable register(Registration registration);
    Completable changePassword(String oldPassword, String newPassword);
    Completable resetPassword(String code, String newPassword, String emailAddress);
    /**
     * Resolves an activation code into registration details.
     */
    Single<RegistrationCode> validateActivationCode(String code);

}
