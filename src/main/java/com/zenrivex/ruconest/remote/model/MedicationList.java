/*
 * Maps a medication's uuid, name taken and dose to snake_case JSON keys through Moshi @Json names,
 * so the Java fields can stay camelCase.
 */
package com.zenrivex.ruconest.remote.model;

import com.squareup.moshi.Json;

/**
 * Unlike APIMedication, it has no medication_order and exposes its fields only through getters and
 * setters.
 */
public class MedicationList {

    @Json(name = "medication_uuid")
    private String medicationUuid;

    @Json(name = "medication_taken")
    private String medicationTaken;

    @Json(name = "dose")
    private String dose;

    public String getMedicationUuid() {
        return medicationUuid;
    }

    public void setMedicationUuid(String medicationUuid) {
        this.medicationUuid = medicationUuid;
    }

    public String getMedicationTaken() {
        return medicationTaken;
    }

    public void setMedicationTaken(String medicationTaken) {
        this.medicationTaken = medicationTaken;
    }

    public String getDose() {
        return dose;
    }

    public void setDose(String dose) {
        this.dose = dose;
    }

}
