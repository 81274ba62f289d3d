/*
 * Builds a registration payload whose public field names match the JSON keys. The terms opt-in
 * starts false unless the caller sets it.
 */
package com.zenrivex.ruconest.remote.model;

import java.util.List;

public class RemoteRegistrationRequest {
    public String first_name;
    public String last_name;
    public String zip;
    public String birth_date;
    public String phone;
    public String email;
    public String password;
    public String i_am_an_hae_type;
    public List<MedicationList> medication_list;
    public boolean terms_conditions_opt_in = false;
}
