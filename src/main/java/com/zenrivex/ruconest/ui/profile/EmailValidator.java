package com.zenrivex.ruconest.ui.profile;

import android.util.Patterns;

import com.zenrivex.ruconest.R;

/**
 * Fails when a non-empty value is not an email address. A null or empty value passes here, so a
 * required email field also needs an EmptyValidator.
 */
class EmailValidator implements Validator {

    String _name;
    String _value;

    public EmailValidator(String name, String value){
        _name = name;
        _value = value;
    }

    @Override
    public ValidationResult validate() {
        ValidationResult result = new ValidationResult();

        if(_value != null && !_value.isEmpty()) {
            if (!Patterns.EMAIL_ADDRESS.matcher(_value.trim()).matches()) {
                result.invalidate(R.string.invalid_email, _name);
            }
        }

        return result;
    }
}
