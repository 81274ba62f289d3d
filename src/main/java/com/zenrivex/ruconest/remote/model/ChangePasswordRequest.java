/*
 * Holds the old and new password, set only in the constructor; both fields are private with no
 * accessors.
 */
package com.zenrivex.ruconest.remote.model;

public class ChangePasswordRequest {

    private String old_password;
    private String new_password;

    public ChangePasswordRequest(String oldPassword, String newPassword) {
        this.old_password = oldPassword;
        this.new_password = newPassword;
    }
}
