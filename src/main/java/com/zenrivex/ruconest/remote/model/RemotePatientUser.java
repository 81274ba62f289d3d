/*
 * A patient account record that Moshi fills from JSON and writes back to JSON. Each field is bound
 * by its @Json name to a snake_case key, so a Java name can differ from its key, as with
 * created_date to registrationDate. Most accessors read or write the field as stored. Three
 * getters substitute a default for null: the two year counts return 0, and the patient flag
 * returns false. Durations are split across two types, with years as an Integer and months as a
 * String.
 */
package com.zenrivex.ruconest.remote.model;

import com.squareup.moshi.Json;

import java.util.List;

/**
 * Suppresses unused-member warnings, since some fields here are only reached through JSON binding.
 */
@SuppressWarnings("unused")
public class RemotePatientUser {
    @Json(name = "id")
    private String id;

    @Json(name = "parent_id")
    private String parentId;

    /**
     * This is a primitive, so a record that never sets it reads false, unlike the boxed flags
     * below.
     */
    @Json(name = "is_child_record")
    private boolean isChildRecord;

    @Json(name = "first_name")
    private String firstName;

    @Json(name = "last_name")
    private String lastName;

    @Json(name = "email")
    private String email;

    /**
     * This is boxed so that an unknown value stays null; its getter passes null through unchanged.
     */
    @Json(name = "under_eighteen")
    private Boolean underEighteen;

    @Json(name = "zip")
    private String zip;

    @Json(name = "phone")
    private String phone;

    /**
     * This nested photo object has a setter but no getter in this class.
     */
    @Json(name = "profile_photo")
    private RemotePhoto photo;

    @Json(name = "created_date")
    private String registrationDate;

    @Json(name = "profile_photo_id")
    private String profilePhotoId;

    @Json(name = "gender")
    private String gender;

    /**
     * The key for this field is i_am_an_hae_type, and it is a separate value from typeOfHae below.
     */
    @Json(name = "i_am_an_hae_type")
    private String userType;

    @Json(name = "type_of_hae")
    private String typeOfHae;

    /**
     * This starts at 0, but a null can still be stored through the setter; the getter turns that
     * null back into 0.
     */
    @Json(name = "how_long_using_ruconest_year")
    private Integer howLongUsingRuconestYear = 0;

    /**
     * The month is kept as a String, unlike the Integer year, and nothing here converts it.
     */
    @Json(name = "how_long_using_ruconest_month")
    private String howLongUsingRuconestMonth;

    @Json(name = "how_long_living_with_hae_year")
    private Integer howLongLivingWithHaeYear = 0;

    @Json(name = "how_long_living_with_hae_month")
    private String howLongLivingWithHaeMonth;

    @Json(name = "updated_at")
    private String updatedAt;

    @Json(name = "specialty_pharmacy_information")
    private String specialtyPharmacyInformation;

    /**
     * This starts null, so getMedicationList returns null until a list is set.
     */
    @Json(name = "medication_list")
    private List<MedicationList> medicationList=null;

    /**
     * This is boxed and may hold null; getIsRuconestPatient maps null to false.
     */
    @Json(name = "is_ruconest_patient")
    private Boolean isRuconestPatient;

    /**
     * The setter stores the caller's array and the getter returns the same reference, with no copy
     * made here.
     */
    @Json(name = "terms_of_service")
    private String[] termsOfService;

    @Json(name = "birth_date")
    private String birthDate;

    public String getId() {
        return this.id;
    }

    public String getParentId() {
        return this.parentId;
    }

    public boolean getIsChildRecord() {
        return this.isChildRecord;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return this.lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Boolean getUnderEighteen() {
        return underEighteen;
    }

    public void setUnderEighteen(Boolean underEighteen) {
        this.underEighteen = underEighteen;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhoto(RemotePhoto photo) {
        this.photo = photo;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getTypeOfHae() {
        return this.typeOfHae;
    }

    public String getUserType() {
        return userType;
    }

    public void setTypeOfHae(String typeOfHae) {
        this.typeOfHae = typeOfHae;
    }

    public Integer getHowLongUsingRuconestYear() {
        // The conditional unboxes to int, so the result is never null. For example, null gives 0
        // and 3 gives 3.
        return howLongUsingRuconestYear == null ? 0 : howLongUsingRuconestYear;
    }

    public void setHowLongUsingRuconestYear(Integer howLongUsingRuconestYear) {
        this.howLongUsingRuconestYear = howLongUsingRuconestYear;
    }

    public String getHowLongUsingRuconestMonth() {
        return this.howLongUsingRuconestMonth;
    }

    public void setHowLongUsingRuconestMonth(String howLongUsingRuconestMonth) {
        this.howLongUsingRuconestMonth = howLongUsingRuconestMonth;
    }

    public Integer getHowLongLivingWithHaeYear() {
        // This follows the same rule as the Ruconest year count: null gives 0, and any other value
        // is returned as is.
        return this.howLongLivingWithHaeYear == null ? 0 : howLongLivingWithHaeYear;
    }

    public void setHowLongLivingWithHaeYear(Integer howLongLivingWithHaeYear) {
        this.howLongLivingWithHaeYear = howLongLivingWithHaeYear;
    }

    public String getHowLongLivingWithHaeMonth() {
        return this.howLongLivingWithHaeMonth;
    }

    public void setHowLongLivingWithHaeMonth(String howLongLivingWithHaeMonth) {
        this.howLongLivingWithHaeMonth = howLongLivingWithHaeMonth;
    }

    public String getSpecialtyPharmacyInformation() {
        return specialtyPharmacyInformation;
    }

    public void setSpecialtyPharmacyInformation(String specialtyPharmacyInformation) {
        this.specialtyPharmacyInformation = specialtyPharmacyInformation;
    }

    public List<MedicationList> getMedicationList() {
        return medicationList;
    }

    public void setMedicationList(List<MedicationList> medicationList) {
        this.medicationList = medicationList;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setRegistrationDate(String registrationDate) {
        this.registrationDate = registrationDate;
    }

    public String getRegistrationDate() {
        return registrationDate;
    }

    /**
     * This is read-only, since the class has no setter for profilePhotoId.
     */
    public String getProfilePhotoId() {
        return profilePhotoId;
    }

    public String[] getTermsOfService() {
        return termsOfService;
    }

    public void setTermsOfService(String[] terms) {
        this.termsOfService = terms;
    }

    public Boolean getIsRuconestPatient() {
        // The conditional is typed boolean, so a null field gives false and callers never receive
        // null.
        return isRuconestPatient == null ? false : isRuconestPatient;
    }

    public void setIsRuconestPatient(Boolean isRuconestPatient) {
        this.isRuconestPatient = isRuconestPatient;
    }

    public String getBirthDate() {
        return birthDate;
    }

    /**
     * The parameter named birthday is written to birthDate, which binds to the birth_date key.
     */
    public void setBirthDate(String birthday) {
        this.birthDate = birthday;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setIsChildRecord(boolean isChildRecord) {
        this.isChildRecord = isChildRecord;
    }
}
