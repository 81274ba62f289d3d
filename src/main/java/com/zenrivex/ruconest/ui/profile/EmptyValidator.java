/*
 * Reports a required-field error when a value is missing. validate returns a ValidationResult that
 * stays untouched on success and carries the requiredField message and field name otherwise.
 */
package com.zenrivex.ruconest.ui.profile;

import com.zenrivex.ruconest.R;

class EmptyValidator implements Validator {
    String _name;
    String _value;

    public EmptyValidator(String name, String value){
        _name = name;
        _value = value;
    }

    @Override
    public ValidationResult validate() {
        ValidationResult result = new ValidationResult();
        // Null and empty count as missing, but whitespace-only text passes.
        if(_value == null || _value.isEmpty()){
            result.invalidate(R.string.requiredField, _name);
        }
        return result;
    }
}
