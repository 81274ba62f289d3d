/*
 * Token request for a username and password. grant_type defaults to "password_device", and the
 * constructor fills the rest.
 */
package com.zenrivex.ruconest.remote.model;

public class LoginRequest
{
    public String grant_type = "password_device";
    public String client_id;
    public String client_secret;
    public String username;
    public String password;
    /**
     * Filled from the constructor's fcmId, so the device id travels with the credentials.
     */
    public String device_fcm_id;

    public LoginRequest(String clientId, String clientSecret, String username, String password, String fcmId) {
        this.client_id = clientId;
        this.client_secret = clientSecret;
        this.username = username;
        this.password = password;
        device_fcm_id = fcmId;
    }

}
