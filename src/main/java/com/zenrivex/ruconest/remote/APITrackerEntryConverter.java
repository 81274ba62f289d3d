/*
 * Converts a server daily tracker summary into a TrackerEntry marked as not dirty, so an entry
 * pulled from the server does not count as a local change. Semicolon-joined strings become lists,
 * and medications are sorted by their order field into a first medication and the others.
 */
package com.zenrivex.ruconest.remote;

import android.text.TextUtils;

import com.zenrivex.ruconest.data.model.Medication;
import com.zenrivex.ruconest.data.model.TrackerEntry;
import com.zenrivex.ruconest.remote.model.APIDailyTrackerSummary;
import com.zenrivex.ruconest.remote.model.APIMedication;

import java.util.Arrays;
import java.util.List;

public class APITrackerEntryConverter {

    public static TrackerEntry toTrackerEntry(APIDailyTrackerSummary summary) {

        TrackerEntry.Builder builder = new TrackerEntry.Builder()
                .setUid(summary.getUuid())
                .setSeverity(summary.getSeverityOfAttack())
                .setMinutesBetweenAttackAndTreatment(summary.getTimeFromAttackToTreatment());

        if (summary.getPossibleTriggers() != null) {
            // Splits on ';', e.g. "stress;cold" becomes [stress, cold]; when the field is null,
            // setTriggers is not called at all.
            List<String> triggerList = Arrays.asList(TextUtils.split(summary.getPossibleTriggers(), ";"));
            builder.setTriggers(triggerList);
        }

        if (summary.getLocation() != null) {
            List<String> locationList = Arrays.asList(TextUtils.split(summary.getLocation(), ";"));
            builder.setLocations(locationList);
        }

        if (summary.getEarlySymptoms() != null) {
            List<String> symptomsList = Arrays.asList(TextUtils.split(summary.getEarlySymptoms(), ";"));
            builder.setEarlySymptoms(symptomsList);
        }

        builder.setDidNotTreat(summary.isDidNotTreat())
                .setLastUpdated(summary.getUpdatedAt())
                .setDirty(false)
                .setTimeOfAttack(summary.getDateAndTimeOfAttack())
                .setUtcOffset(summary.getUtcOffset());

        // Medications are read only for treated attacks; when didNotTreat is true the medication
        // list is not looked at.
        if (!summary.isDidNotTreat()) {
            for (APIMedication apiMed : summary.getMedicationList()) {
                Medication med = new Medication();
                med.name = apiMed.medication_taken;
                med.dose = apiMed.dose;
                med.id = apiMed.medication_uuid;
                // An entry with a null order is neither the first nor an other medication, so it
                // is not added; order 1 becomes the first medication, and any other value, such as
                // 2 or 3, goes to the others keyed by medication name.
                if (apiMed.medication_order != null) {
                    med.order = apiMed.medication_order;
                    if (apiMed.medication_order == 1) {//first medication taken
                        builder.setFirstMedication(med);
                    }
                    else {
                        builder.addOtherMedication(med.name, med);
                    }

                }
            }
        }
        return builder.build();
    }
}
