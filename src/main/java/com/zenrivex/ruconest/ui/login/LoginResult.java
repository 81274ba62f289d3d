package com.zenrivex.ruconest.ui.login;

import com.zenrivex.ruconest.data.model.LoggedInUser;

/**
 * Authentication result : success flag and, on success, the user details.
 */
class LoginResult {
    private final Boolean _success;
    private LoggedInUser _user;

    LoginResult(LoggedInUser user) {
        _success = true;
        _user = user;
    }

    /**
     * This constructor leaves _user null, so getLoggedInUser returns null.
     */
    LoginResult(Boolean success) {
        _success = success;
    }

    Boolean getSuccess() {
        return _success;
    }

    LoggedInUser getLoggedInUser() {
        return _user;
    }
}
