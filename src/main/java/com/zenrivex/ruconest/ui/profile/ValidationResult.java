/*
 * Carries one field's outcome: it starts as SUCCESS with null name and string id, and invalidate()
 * switches it to ERROR, recording the message resource id and field name.
 */
package com.zenrivex.ruconest.ui.profile;

public class ValidationResult {
    enum ValidationState {
        SUCCESS,
        ERROR
    }

    private String name;
    private ValidationState state = ValidationState.SUCCESS;
    private Integer stringId;

    public ValidationState getValidationState() { return state ;}
    public Integer getStringId(){ return stringId; }
    public String getName(){ return name; };

    public void invalidate(int stringId, String name) {
        this.state = ValidationState.ERROR;
        this.stringId = stringId;
        this.name = name;
    }
}
