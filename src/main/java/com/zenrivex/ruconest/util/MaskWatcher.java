package com.zenrivex.ruconest.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Reformats the digits typed into a field to a mask, where '#' stands for one digit and any other
 * character is inserted as typed. A literal is only added once a digit follows it, so deleting
 * back over a separator works. Digits beyond the mask are dropped.
 */
public class MaskWatcher implements TextWatcher {
    private final String _mask;
    /**
     * Set while this watcher rewrites the text, so its own change is not reformatted again.
     */
    private boolean _isRunning = false;

    public MaskWatcher(String mask) {
        _mask = mask;
    }

    /**
     * A US phone number, e.g. "123-456-7890", the form PhoneValidator accepts.
     */
    public static MaskWatcher buildUSPhone() {
        return new MaskWatcher("###-###-####");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // nothing
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (_isRunning) {
            return;
        }

        String formatted = format(editable.toString());
        if (!formatted.equals(editable.toString())) {
            _isRunning = true;
            editable.replace(0, editable.length(), formatted);
            _isRunning = false;
        }
    }

    /**
     * Applies the mask to the digits of the text, e.g. "1234" gives "123-4".
     */
    String format(String text) {
        StringBuilder digits = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (Character.isDigit(c)) {
                digits.append(c);
            }
        }

        StringBuilder result = new StringBuilder();
        int digitIndex = 0;
        for (int i = 0; i < _mask.length() && digitIndex < digits.length(); i++) {
            char m = _mask.charAt(i);
            if (m == '#') {
                result.append(digits.charAt(digitIndex++));
            } else {
                result.append(m);
            }
        }
        return result.toString();
    }
}
