/*
 * Carries the outcome of one registration call. Each constructor sets only its own field and
 * leaves the other null. The fragment reads only getRegistration and treats a null value as
 * failure.
 */
package com.zenrivex.ruconest.ui.login;

import androidx.annotation.Nullable;

import com.zenrivex.ruconest.data.model.Registration;

/**
 * Registration result : success (registration details) or error message resource id.
 */
public class RegistrationResult {
    @Nullable
    private Registration _registration;
    @Nullable
    private Integer _error;

    RegistrationResult(@Nullable Integer error) {
        _error = error;
    }

    RegistrationResult(@Nullable Registration result) {
        _registration = result;
    }

    @Nullable
    Registration getRegistration() {
        return _registration;
    }

    @Nullable
    Integer getError() {
        return _error;
    }
}
