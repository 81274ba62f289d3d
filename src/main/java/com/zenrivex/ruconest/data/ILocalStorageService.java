/*
 * Declares device-local session and preference storage: the parent and child logged-in users,
 * registration and login state, idle and last-profile-sync timestamps, password-reset and
 * forced-logout flags, a navigation warning flag, and a notification history kept as a string map.
 */
package com.zenrivex.ruconest.data;

import com.zenrivex.ruconest.data.model.LoggedInUser;

import java.util.HashMap;

import org.threeten.bp.LocalDateTime;

public interface ILocalStorageService {
    void setLoggedInUser(LoggedInUser currentUser);
    void setChildLoggedInUser(LoggedInUser childCurrentUser);
    LoggedInUser getLoggedInUser();

    void logoutUser();

    void resetPreferences();

    void setIsRegistered();

    boolean isRegistered();

    void setIdleTime();

    LocalDateTime getIdleTime();

    boolean isLoggedIn();

    void setRequestedPasswordReset(boolean didRequest);
    boolean getRequestedPasswordReset();

    boolean getNeedsLogout();
    void setNeedsLogout(boolean needsLogout);

    HashMap<String, String> getNotificationHistory();
    void updateNotificationDates(HashMap<String, String> notificationHistory);

    void setShouldShowSwellUpNavWarning(boolean warn);
    boolean getShouldShowSwellUpNavWarning();

    void setLastProfileSync();
    LocalDateTime getLastProfileSync();

}
