/*
 * Runs a chain of Validator checks over a form and collects only the failures. addValidator
 * returns this so checks can be chained before one validate call.
 */
package com.zenrivex.ruconest.ui.profile;

import java.util.ArrayList;
import java.util.List;

public class FieldValidator {
    private List<Validator> validators;

    public FieldValidator addValidator(Validator validator){
        if(validators == null){
            validators = new ArrayList<>();
        }
        validators.add(validator);
        return this;
    }

    public List<ValidationResult> validate(){

        List<ValidationResult> invalidResults = new ArrayList<>();
        // Checks run in the order they were added, and every check runs even after an earlier one
        // fails.
        for(Validator v : validators){
            ValidationResult result = v.validate();
            // Results that reached SUCCESS are dropped, so an empty returned list means every
            // check passed.
            if(result.getValidationState() == ValidationResult.ValidationState.SUCCESS){
                continue;
            }
            invalidResults.add(result);
        }

        return invalidResults;
    }
}
