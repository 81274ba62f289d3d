/*
 * Carries only an email address, set directly on the public field.
 */
package com.zenrivex.ruconest.remote.model;

public class ForgotPasswordRequest {
    public String email;
}
