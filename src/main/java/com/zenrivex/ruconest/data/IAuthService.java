package com.zenrivex.ruconest.data;

import com.zenrivex.ruconest.data.model.LoggedInUser;
import com.zenrivex.ruconest.data.model.Registration;
import com.zenrivex.ruconest.data.model.RegistrationCode;

import io.reactivex.Completable;
import io.reactivex.Single;

public interface IAuthService {

    /**
     * Three login forms: by email, by secret plus password hash and validation key, and a child
     * login without a validation key.
     */
    Single<LoggedInUser> login(String emailAddress);
    Single<LoggedInUser> login(String secret, String passHash, String validationKey);
    Single<LoggedInUser> childLogin(String secret, String passHash);

    Completable forgotPassword(String emailAddress);
    Completable register(Registration registration);
    Completable changePassword(String passwordHash, String secret);
    Completable resetPassword(String secret, String token, String passwordHash);
    /**
     * Resolves an activation code into registration details.
     */
    Single<RegistrationCode> validateActivationCode(String pCode);

}
