/*
 * Requests new tokens from a refresh token. grant_type defaults to "refresh_token", and the client
 * values and token come from the constructor.
 */
package com.zenrivex.ruconest.remote.model;

public class LoginRenewalRequest {

    public String grant_type = "refresh_token";
    public String client_id;
    public String client_secret;
    public String refresh_token;

    public LoginRenewalRequest(String clientId, String clientSecret, String refreshToken) {
        client_id = clientId;
        client_secret = clientSecret;
        refresh_token = refreshToken;
    }
}
