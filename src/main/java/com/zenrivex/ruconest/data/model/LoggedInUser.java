/*
 * Holds the signed-in user's identity and auth tokens as read-only values set once in the
 * constructor.
 */
package com.zenrivex.ruconest.data.model;

import org.threeten.bp.LocalDateTime;

public class LoggedInUser {

    private final String userId;
    private final String displayName;
    private final String authToken;
    private final String refreshToken;
    private final LocalDateTime authExpires;

    public LoggedInUser(String userId, String displayName, String authToken, String refreshToken, LocalDateTime authExpires) {
        this.userId = userId;
        this.displayName = displayName;
        this.authExpires = authExpires;
        this.authToken = authToken;
        this.refreshToken = refreshToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Never returns null: when no expiry was given, it returns the current time, which changes on
     * every call.
     */
    public LocalDateTime getAuthExpires() {
        return authExpires != null ? authExpires : LocalDateTime.now();
    }

    public String token() {
        return this.authToken;
    }

    public String refreshToken() {
        return this.refreshToken;
    }
}
