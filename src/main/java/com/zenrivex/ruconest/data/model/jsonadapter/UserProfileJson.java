/*
 * Wire shape of one user profile in snake_case JSON, with medications as MedicationJson entries;
 * UserProfileJsonAdapter converts it to and from UserProfile.
 */
package com.zenrivex.ruconest.data.model.jsonadapter;

public class UserProfileJson {
    public String id;
    public String parentId;
    public boolean is_child_record;
    public String profile_photo_id;

    public String email;
    public String phone;
    public String gender;
    public String first_name;
    public String last_name;
    public String birth_date;
    public String zip;

    public String type_of_hae;
    /**
     * Months are strings and years are ints; the adapter parses months with Integer.parseInt and
     * writes them back with String.valueOf.
     */
    public String how_long_living_with_hae_month;
    public int how_long_living_with_hae_year = 0;
    public String how_long_using_ruconest_month;
    public int how_long_using_ruconest_year = 0;
    public boolean under_eighteen;
    public boolean is_ruconest_patient;

    public String specialty_pharmacy_information;

    public String updated_at;
    public String created_date;

    public boolean terms_conditions_opt_in;
    @SerializeNulls public String[] terms_of_service;

    public MedicationJson[] medication_list;

    public String i_am_an_hae_type;
}
