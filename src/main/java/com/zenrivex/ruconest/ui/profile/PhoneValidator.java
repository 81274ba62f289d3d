/*
 * Checks that a phone value has the form of three digits, three digits and four digits joined by
 * hyphens. A failure carries the invalid_phone_format message and the field name.
 */
package com.zenrivex.ruconest.ui.profile;

import com.zenrivex.ruconest.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PhoneValidator implements Validator{

    String _name;
    String _value;

    public PhoneValidator(String name, String value){
        _name = name;
        _value = value;
    }

    @Override
    public ValidationResult validate() {
        ValidationResult result = new ValidationResult();

        // A null or empty value passes here, so an empty field is reported only when an
        // EmptyValidator is also added.
        if(_value != null && !_value.isEmpty()) {
            // With the anchors the whole string must match: "555-123-4567" passes, while
            // "5551234567" and "(555) 123-4567" fail.
            Pattern p = Pattern.compile("^[0-9]{3}-[0-9]{3}-[0-9]{4}$");
            Matcher m = p.matcher(_value);
            boolean matches = m.matches();

            if (!matches) {
                result.invalidate(R.string.invalid_phone_format, _name);
            }
        }

        return result;
    }
}
