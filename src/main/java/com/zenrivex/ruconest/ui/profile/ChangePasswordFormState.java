package com.zenrivex.ruconest.ui.profile;

import androidx.annotation.Nullable;

/**
 * Data validation state of the password change form.
 */
public class ChangePasswordFormState {
    /**
     * The error ID related to the old password field, null if the field is valid.
     */
    @Nullable
    private final Integer _oldPasswordError;

    /**
     * The error ID related to the new password field, null if the field is valid.
     */
    @Nullable
    private final Integer _newPasswordError;

    /**
     * Indicates if the entire form is valid.
     */
    private final boolean _isValid;

    /**
     * @param oldPasswordError An error ID if any error is found in the old password field, or null if not.
     * @param newPasswordError An error ID if any error is found in the new password field, or null if not.
     */
    ChangePasswordFormState(@Nullable Integer oldPasswordError, @Nullable Integer newPasswordError) {
        _oldPasswordError = oldPasswordError;
        _newPasswordError = newPasswordError;
        // Any field error makes the whole form invalid.
        _isValid = false;
    }

    /**
     * An error-free state. isDataValid may still be false, which keeps saving disabled without
     * showing a field error.
     */
    ChangePasswordFormState(boolean isDataValid) {
        _oldPasswordError = null;
        _newPasswordError = null;
        _isValid = isDataValid;
    }

    @Nullable
    public Integer getOldPasswordError() {
        return _oldPasswordError;
    }

    @Nullable
    public Integer getNewPasswordError() {
        return _newPasswordError;
    }

    public boolean isValid() {
        return _isValid;
    }
}
