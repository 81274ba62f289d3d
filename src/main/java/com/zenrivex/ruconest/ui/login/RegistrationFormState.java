/*
 * Holds per-field validation errors of the registration form as nullable Integers, where null
 * means the field passed. Setters record an error or clear it with null, getters read it back, and
 * isDataValid combines all nine into one verdict. A new instance starts with every field null, so
 * it reports valid until a setter stores a value.
 */
package com.zenrivex.ruconest.ui.login;

public class RegistrationFormState {
    /**
     * Any non-null value marks its field invalid, whatever number it holds.
     */
    private Integer _usernameError;
    private Integer _passwordError;
    private Integer _zipCodeError;
    private Integer _selectedDrugError;
    private Integer _firstnameError;
    private Integer _lastnameError;
    private Integer _birthdayError;
    private Integer _userTypeError;
    private Integer _phoneError;


    /**
     * Package-private and sets no fields, so every error starts as null.
     */
    RegistrationFormState() {
    }

    /**
     * True only when all nine error fields are null. For example, setting the phone error to any
     * value makes it false, and setting it back to null restores true.
     */
    boolean isDataValid() {
        return _passwordError == null &&
                _usernameError == null &&
                _zipCodeError == null &&
                _selectedDrugError == null &&
                _firstnameError == null &&
                _lastnameError == null &&
                _birthdayError == null &&
                _userTypeError == null &&
                _phoneError == null
                ;
    }

    Integer getUsernameError() {
        return _usernameError;
    }

    Integer getPasswordError() {
        return _passwordError;
    }

    Integer getZipCodeError() {
        return _zipCodeError;
    }

    Integer getSelectedDrugError() {
        return _selectedDrugError;
    }

    Integer getFirstNameError() {
        return _firstnameError;
    }

    Integer getLastNameError() {
        return _lastnameError;
    }

    Integer getBirthdayError() {
        return _birthdayError;
    }

    Integer getUserTypeError() {
        return _userTypeError;
    }

    Integer getPhoneError() {
        return _phoneError;
    }

    /**
     * Setters are public while getters are package-private; passing null clears that field's
     * error.
     */
    public void setUsernameError(Integer _usernameError) {
        this._usernameError = _usernameError;
    }

    public void setPasswordError(Integer _passwordError) {
        this._passwordError = _passwordError;
    }

    public void setZipCodeError(Integer _zipCodeError) {
        this._zipCodeError = _zipCodeError;
    }

    public void setSelectedDrugError(Integer _selectedDrugError) {
        this._selectedDrugError = _selectedDrugError;
    }

    public void setFirstNameError(Integer _firstnameError) {
        this._firstnameError = _firstnameError;
    }

    public void setLastNameError(Integer _lastnameError) {
        this._lastnameError = _lastnameError;
    }

    public void setBirthdayError(Integer _birthdayError) {
        this._birthdayError = _birthdayError;
    }

    public void setUserTypeError(Integer _userTypeError) {
        this._userTypeError = _userTypeError;
    }

    public void setPhoneError(Integer _phoneError) {
        this._phoneError = _phoneError;
    }
}
