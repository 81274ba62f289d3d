/*
 * Contract for a single check that produces one ValidationResult.
 */
package com.zenrivex.ruconest.ui.profile;

interface Validator {
    ValidationResult validate();
}
