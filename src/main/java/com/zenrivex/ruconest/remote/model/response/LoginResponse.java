/*
 * Holds a token grant made of access and refresh tokens, the token type, and expires_in as a long.
 */
package com.zenrivex.ruconest.remote.model.response;

public class LoginResponse {
    public String access_token;
    public String token_type;
    public long expires_in;
    public String refresh_token;
}
