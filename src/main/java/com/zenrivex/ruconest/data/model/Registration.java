/*
 * Carries sign-up details as public fields. success is a boxed Boolean, so it stays null until set
 * instead of defaulting to false.
 */
package com.zenrivex.ruconest.data.model;

import java.util.List;

/**
 * POCO for registration data
 */
public class Registration {

    public String firstname;
    public String lastname;
    public String email;
    public String password;
    public String phone;
    public String zipCode;
    public List<Medication> medications;
    public String birthday;
    public String userType;
    public Boolean success;
}
