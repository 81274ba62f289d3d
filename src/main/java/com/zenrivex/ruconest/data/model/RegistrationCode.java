/*
 * Pairs a registration code with a validity flag, both fixed at construction; the class does no
 * checking of the code itself.
 */
package com.zenrivex.ruconest.data.model;

public class RegistrationCode {
    private final String _code;
    private final boolean _isValid;

    public RegistrationCode(String code, boolean isValid) {
        this._code = code;
        this._isValid = isValid;
    }

    public boolean isValid() {
        return _isValid;
    }

    public String getCode() {
        return _code;
    }
}
