/*
 * Builds a password-reset payload made of an email, a confirmation code and the new password.
 */
package com.zenrivex.ruconest.remote.model;

public class RemoteResetPasswordRequest {
    public String email;
    public String confirmation_code;
    public String new_password;
}
