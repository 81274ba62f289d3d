/*
 * Moshi adapter pair converting between Medication and MedicationJson field by field;
 * UserProfileJsonAdapter also calls both methods directly for profile medication lists.
 */
package com.zenrivex.ruconest.data.model.jsonadapter;

import android.text.TextUtils;

import com.zenrivex.ruconest.data.model.Medication;
import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

public class MedicationJsonAdapter {

    @FromJson Medication medicationFromJson(MedicationJson med) {
        Medication newMed = new Medication();

        newMed.dose = med.dose;
        newMed.id = med.medication_uuid;
        newMed.name = med.medication_taken ;
        // A missing order becomes 0.
        if(med.medication_order == null) {
            newMed.order = 0;
        } else {
            newMed.order = med.medication_order;
        }
        return newMed;
    }

    @ToJson MedicationJson medicationToJson(Medication med) {
        MedicationJson newMed = new MedicationJson();

        newMed.dose = med.dose;
        newMed.medication_taken = med.name;
        // TextUtils.isEmpty is true for null or an empty string, so an empty id is written as null
        // rather than as an empty string.
        if (!TextUtils.isEmpty(med.id)) {
            newMed.medication_uuid = med.id;
        } else {
            newMed.medication_uuid = null;
        }
        newMed.medication_order = med.order;
        return newMed;
    }
}
