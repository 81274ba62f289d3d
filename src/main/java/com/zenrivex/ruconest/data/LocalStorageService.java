/*
 * Keeps the login session and app preferences on the device. The parent and child logged-in users
 * are serialized to JSON with Moshi and stored in a SharedPreferenceVault, while flags and
 * timestamps go to plain SharedPreferences. The parent user is also cached in _currentUser, which
 * getLoggedInUser fills lazily from the vault and which isLoggedIn and logoutUser rely on. The two
 * user setters log RuntimeExceptions from vault writes and swallow them. resetPreferences wipes
 * the plain preferences and rekeys the vault.
 */
package com.zenrivex.ruconest.data;

import android.content.SharedPreferences;
import android.security.keystore.UserNotAuthenticatedException;
import android.util.Log;

import com.bottlerocketstudios.vault.SharedPreferenceVault;
import com.bottlerocketstudios.vault.keys.generator.Aes256RandomKeyFactory;
import com.zenrivex.ruconest.data.model.LoggedInUser;
import com.zenrivex.ruconest.util.DateTimeConverter;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import javax.crypto.SecretKey;

import org.threeten.bp.LocalDateTime;

public class LocalStorageService implements ILocalStorageService {

    /**
     * The two user keys are used with the vault; every other key below is used with the plain
     * SharedPreferences.
     */
    private static final String PREFS_CURRENT_USER = "currentuser";
    private static final String PREFS_CHILD_CURRENT_USER = "childcurrentuser";
    private static final String PREFS_REQUESTED_PASSWORD_RESET = "password_reset";
    private static final String PREFS_NEEDS_LOGOUT = "need_logout";
    private static final String PREFS_SHOW_SWELL_UPNAV_WARNING = "show_swell_upnav_warning";
    private static final String PREFS_IS_REGISTERED = "is_registered";
    private static final String PREFS_IDLE_TIME = "idle_time";
    private static final String PREFS_LAST_PROFILE_SYNC = "last_profile_sync";
    private static final String TAG = "LocalStorageService";

    /**
     * Holds the parent user in memory; null means it has not been loaded yet or has been cleared.
     */
    private LoggedInUser _currentUser;
    private LoggedInUser _childCurrentUser;

    private final SharedPreferences _prefs;
    private final SharedPreferenceVault _vault;

    LocalStorageService(SharedPreferences prefs, SharedPreferenceVault vault) {
        _prefs = prefs;
        _vault = vault;

        // Loading here fills the cache at construction, so isLoggedIn, which reads only the field,
        // reflects a stored session right away.
        _currentUser = getLoggedInUser();
    }

    public void setLoggedInUser(LoggedInUser currentUser) {

        // The cache is updated before the vault write, so the in-memory session holds even if the
        // write below fails.
        _currentUser = currentUser;

        // A new Moshi adapter is built on each call; Rfc3339DateJsonAdapter handles java.util.Date
        // fields, and getLoggedInUser builds the same setup to read the JSON back.
        JsonAdapter<LoggedInUser> jsonAdapter = new Moshi.Builder().add(Date.class, new Rfc3339DateJsonAdapter()).build().adapter(LoggedInUser.class);

        String userJson = jsonAdapter.toJson(_currentUser);

        try {
            _vault.edit()
                    .putString(PREFS_CURRENT_USER, userJson)
                    .apply();

        } catch (RuntimeException e) {
            // A RuntimeException whose cause is UserNotAuthenticatedException is logged as a key
            // problem, and any other one is logged with its stack trace; neither is rethrown.
            if (e.getCause() instanceof UserNotAuthenticatedException) {
                Log.e(TAG, "Key expired/missing.");
            } else {
                Log.e(TAG, e.getMessage(), e);
            }
        }

    }

    @Override
    public void setChildLoggedInUser(LoggedInUser childCurrentUser) {

        _childCurrentUser = childCurrentUser;

        JsonAdapter<LoggedInUser> jsonAdapter = new Moshi.Builder().add(Date.class, new Rfc3339DateJsonAdapter()).build().adapter(LoggedInUser.class);

        String userJson = jsonAdapter.toJson(_childCurrentUser);


        try {
            _vault.edit()
                    .putString(PREFS_CHILD_CURRENT_USER, userJson)
                    .apply();

        } catch (RuntimeException e) {
            if (e.getCause() instanceof UserNotAuthenticatedException) {
                Log.e(TAG, "Key expired/missing.");
            } else {
                Log.e(TAG, e.getMessage(), e);
            }
        }

    }

    @Override
    public LoggedInUser getLoggedInUser() {

        LoggedInUser user = null;

        // Only an empty cache triggers a vault read; once a user is cached, the vault is not read
        // again until the cache is cleared.
        if (_currentUser == null) {

            JsonAdapter<LoggedInUser> jsonAdapter = new Moshi.Builder().add(Date.class, new Rfc3339DateJsonAdapter()).build().adapter(LoggedInUser.class);

            try {
                String userJson = _vault.getString(PREFS_CURRENT_USER, null);

                if (userJson != null) {
                    user = jsonAdapter.fromJson(userJson);

                    _currentUser = user;
                }

            } catch (IOException e) {

                Log.e(TAG, "Unable to deserialize PREFS_CURRENT_USER");
            }

        } else {
            user = _currentUser;
        }

        return user;
    }

    @Override
    public void logoutUser() {
        // Clearing the cache first makes getLoggedInUser reread the vault. The user is then saved
        // back with only id and display name, the other three fields null, so the identity
        // survives logout.
        _currentUser = null;
        if (getLoggedInUser() != null) {
            setLoggedInUser(new LoggedInUser(_currentUser.getUserId(), _currentUser.getDisplayName(), null, null, null));
        }

    }

    @Override
    public void resetPreferences() {

        _currentUser = null;

        _prefs.edit()
                .clear()
                .apply();

        // The user entry is overwritten before rekeying, so no earlier user JSON remains under
        // that key; rekeyStorage then moves the vault to a freshly generated random AES-256 key.
        _vault.edit()
                .putString(PREFS_CURRENT_USER, "")
                .apply();

        SecretKey key = Aes256RandomKeyFactory.createKey();
        _vault.rekeyStorage(key);
    }

    @Override
    public void setIsRegistered() {

        _prefs.edit()
                .putBoolean(PREFS_IS_REGISTERED, true)
                .apply();

    }

    @Override
    public boolean isRegistered() {

        boolean registered = false;

        // Counts as registered when a session is active or the flag was ever set; for example, a
        // logged-in user with no stored flag is still registered.
        if (isLoggedIn() || _prefs.getBoolean(PREFS_IS_REGISTERED, false)) {
            registered = true;
        }

        return registered;
    }

    @Override
    public boolean isLoggedIn() {

        LoggedInUser user = this._currentUser;
        // Both conditions must hold: a cached user whose auth expiry is now or earlier counts as
        // logged out.
        return (user != null && user.getAuthExpires().isAfter(LocalDateTime.now()));
    }

    @Override
    public void setIdleTime() {

        LocalDateTime currentTime = LocalDateTime.now();
        String time = DateTimeConverter.toIsoString(currentTime);

        _prefs.edit()
                .putString(PREFS_IDLE_TIME, time)
                .apply();

    }

    @Override
    public LocalDateTime getIdleTime() {

        String dateTimeString = this._prefs.getString(PREFS_IDLE_TIME, null);

        if(dateTimeString != null) {
            return DateTimeConverter.toLocalDateTime(dateTimeString);
        } else {
            // With no idle time stored, the current time is returned rather than null.
            return LocalDateTime.now();
        }
    }

    @Override
    public void setRequestedPasswordReset(boolean didRequest) {

        _prefs.edit()
                .putBoolean(PREFS_REQUESTED_PASSWORD_RESET, didRequest)
                .apply();
    }

    @Override
    public boolean getRequestedPasswordReset() {
        return _prefs.getBoolean(PREFS_REQUESTED_PASSWORD_RESET, false);
    }

    @Override
    public boolean getNeedsLogout() {

        return _prefs.getBoolean(PREFS_NEEDS_LOGOUT, false);

    }

    @Override
    public void setShouldShowSwellUpNavWarning(boolean warn) {
        _prefs.edit()
                .putBoolean(PREFS_SHOW_SWELL_UPNAV_WARNING, warn)
                .apply();
    }

    @Override
    public boolean getShouldShowSwellUpNavWarning() {
        // Defaults to true, so the warning shows until it is set false.
        return _prefs.getBoolean(PREFS_SHOW_SWELL_UPNAV_WARNING, true);
    }

    @Override
    public void setLastProfileSync() {

        LocalDateTime currentTime = LocalDateTime.now();
        String time = DateTimeConverter.toIsoString(currentTime);
        Log.d(TAG, "setLastProfileSync() setting to: " + time);
        _prefs.edit()
                .putString(PREFS_LAST_PROFILE_SYNC, time)
                .apply();

    }

    @Override
    public LocalDateTime getLastProfileSync() {

        String dateTimeString = _prefs.getString(PREFS_LAST_PROFILE_SYNC, null);
        Log.d(TAG, "getLastProfileSync() last sync: " + dateTimeString);
        if(dateTimeString != null) {
            return DateTimeConverter.toLocalDateTime(dateTimeString);
        } else {
            // Null means no profile sync has ever been recorded.
            return null;
        }

    }


    @Override
    public void setNeedsLogout(boolean needsLogout) {

        _prefs.edit()
                .putBoolean(PREFS_NEEDS_LOGOUT, needsLogout)
                .apply();
    }

    @Override
    public HashMap<String, String> getNotificationHistory() {
        return null;
    }

    @Override
    public void updateNotificationDates(HashMap<String, String> notificationHistory) {

    }
}
