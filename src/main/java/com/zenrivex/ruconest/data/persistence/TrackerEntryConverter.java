/*
 * Maps tracker entries between the domain model and the Room entity in both directions. Triggers,
 * early symptoms and locations are stored as single strings joined with ';' and split on ';' when
 * read back. Administered medications are stored as a Moshi JSON array in which the order field
 * marks the first medication (1) and the others (2). Photos go through PhotoConverter in both
 * directions. lastStep is kept only for drafts and is -1 otherwise.
 */
package com.zenrivex.ruconest.data.persistence;

import android.text.TextUtils;
import android.util.Log;

import com.zenrivex.ruconest.data.model.Medication;
import com.zenrivex.ruconest.data.model.Photo;
import com.zenrivex.ruconest.data.model.TrackerEntry;
import com.zenrivex.ruconest.data.model.TrackerEntrySummary;
import com.zenrivex.ruconest.data.model.jsonadapter.MedicationJsonAdapter;
import com.zenrivex.ruconest.data.persistence.entities.TrackerEntity;
import com.zenrivex.ruconest.data.persistence.entities.TrackerImageEntity;
import com.zenrivex.ruconest.util.DateTimeConverter;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.threeten.bp.LocalDateTime;

public class TrackerEntryConverter {

    private static final String TAG = "TrackerEntryConverter";


    /**
     * Builds one summary per entity, in input order, so an empty list gives an empty list. An
     * entity with no timeOfAttack gets the current local time as its date instead of null.
     */
    public static List<TrackerEntrySummary> toTrackerSummary(List<TrackerEntity> trackerEntities) {
        List<TrackerEntrySummary> summaries = new ArrayList<>();

        for (TrackerEntity e : trackerEntities) {
            TrackerEntrySummary summary = new TrackerEntrySummary();

            if (e.timeOfAttack != null) {
                summary.entryDate = DateTimeConverter.toLocalDateTime(e.timeOfAttack, e.utcOffset);
            } else {
                summary.entryDate = LocalDateTime.now();
            }
            Log.d(TAG, "Adding summary id: " + e.id);
            summary.id = e.id;
            summary.uid = e.uid;
            summary.isDraft = e.isDraft;
            // lastStep only means something for drafts. Non-draft summaries get -1 whatever the
            // entity holds.
            summary.lastStep = summary.isDraft ? e.lastStep : -1;
            summaries.add(summary);
        }

        return summaries;
    }


    /**
     * Flattens a domain entry into a new entity. List values must not contain ';' if they are to
     * read back as one item, because toTrackerEntry splits on every ';'.
     */
    public static TrackerEntity toTrackerEntity(TrackerEntry entry) {
        TrackerEntity entity = new TrackerEntity();

        entity.uid = entry.getUid();
        entity.id = entry.getId();
        entity.timeOfAttack = entry.getTimeOfAttack();
        entity.severity = entry.getSeverity();
        entity.minutesBeforeTreatment = entry.getMinutesBetweenAttackAndTreatment();
        entity.haveOtherMedications = entry.isHaveOtherMedication();
        entity.isDraft = entry.getIsDraft();
        entity.lastStep = entity.isDraft ? entry.getLastStep() : -1;
        entity.isBackup = entry.getIsBackup();
        // A null list leaves the column null. An empty list is joined to an empty string. The
        // reader treats both as unset.
        if (entry.getEarlySymptoms() != null) {
            entity.earlySymptoms = TextUtils.join(";", entry.getEarlySymptoms());
        }
        if (entry.getLocations() != null) {
            entity.locations = TextUtils.join(";", entry.getLocations());
        }
        entity.didNotTreat = entry.isDidNotTreat();
        entity.lastUpdated = entry.getLastUpdated();

        if (entry.getTriggers() != null) {
            entity.triggers = TextUtils.join(";", entry.getTriggers());
        }

        // Null photos are skipped. Each remaining photo becomes an image row with a null
        // associated key and both boolean arguments false.
        if (entry.getPhotos() != null) {
            entity.images = new ArrayList<>();
            for (Photo p : entry.getPhotos()) {
                if (p != null) {
                    TrackerImageEntity e = PhotoConverter.toImageEntity(p, null, false, false);
                    entity.images.add(e);
                }
            }
        }

        // Medications are written only when the entry was treated and a first medication exists;
        // otherwise medicationsTaken stays unset. The order values are assigned on the caller's
        // own Medication objects, so this call changes them.
        if (!entry.isDidNotTreat()) {
            if (entry.getFirstMedication() != null) {
                List<Medication> administered = new ArrayList<>();
                // Order 1 marks the first medication and 2 marks each other one, which is how
                // toTrackerEntry tells them apart. Example: a first medication plus two others
                // becomes a three-element JSON array with orders 1, 2, 2.
                entry.getFirstMedication().order = 1;
                administered.add(entry.getFirstMedication());
                if (entry.getOtherMedications() != null) {
                    for (Medication m : entry.getOtherMedications().values()) {
                        m.order = 2;
                        administered.add(m);
                    }
                }
                Moshi moshi = new Moshi.Builder()
                        .add(new MedicationJsonAdapter())
                        .build();
                JsonAdapter<Medication[]> adapter = moshi.adapter(Medication[].class);
                entity.medicationsTaken = adapter.toJson(administered.toArray(new Medication[0]));
            }
        }
        entity.utcOffset = entry.getUtcOffset();
        Log.d(TAG, "OFFSET: " + entity.utcOffset);
        return entity;
    }

    public static List<TrackerEntry> toTrackerEntry(List<TrackerEntity> trackerEntities) {
        List<TrackerEntry> trackerEntries = new ArrayList<>();
        for (TrackerEntity e : trackerEntities) {
            trackerEntries.add(toTrackerEntry(e));
        }
        return trackerEntries;
    }


    /**
     * Rebuilds a domain entry through its builder and marks it not dirty, since it mirrors what is
     * stored.
     */
    public static TrackerEntry toTrackerEntry(TrackerEntity entity) {
        TrackerEntry.Builder builder = new TrackerEntry.Builder().setUid(entity.uid)
                .setId(entity.id)
                .setDirty(false)
                .setDidNotTreat(entity.didNotTreat)
                .setMinutesBetweenAttackAndTreatment(entity.minutesBeforeTreatment)
                .setTimeOfAttack(entity.timeOfAttack)
                .setIsDraft(entity.isDraft)
                .setIsBackup(entity.isBackup)
                .setUtcOffset(entity.utcOffset);


        // lastStep is restored only for drafts, matching how it was written.
        if (entity.isDraft) {
            builder.setLastStep(entity.lastStep);
        }

        // Skipped for untreated entries and for a null or empty JSON string. A parse error is
        // logged and leaves the entry without medications; the conversion still returns an entry.
        // Any element whose order is not 1 goes to addOtherMedication under its name.
        if (!entity.didNotTreat && !TextUtils.isEmpty(entity.medicationsTaken)) {
            Moshi moshi = new Moshi.Builder()
                    .add(new MedicationJsonAdapter())
                    .build();
            JsonAdapter<Medication[]> adapter = moshi.adapter(Medication[].class);
            try {
                Medication[] administered = adapter.fromJson(entity.medicationsTaken);
                if (administered != null) {
                    for (Medication m : administered) {
                        if (m.order == 1) {
                            builder.setFirstMedication(m);
                        } else {
                            builder.addOtherMedication(m.name, m);
                        }
                    }
                }
            } catch (IOException ex) {
                Log.e(TAG, "Error deserializing Medication array.");
                Log.e(TAG, !TextUtils.isEmpty(ex.getMessage()) ? ex.getMessage() : "");
            }
        }

        if (!TextUtils.isEmpty(entity.triggers)) {
            // The LinkedList copy gives a growable list, because Arrays.asList returns a
            // fixed-size view.
            builder.setTriggers(new LinkedList<>(Arrays.asList(TextUtils.split(entity.triggers, ";"))));
        }

        builder.setSeverity(entity.severity);

        if (!TextUtils.isEmpty(entity.earlySymptoms)) {
            builder.setEarlySymptoms(new LinkedList<>(Arrays.asList(TextUtils.split(entity.earlySymptoms, ";"))));
        }
        if (!TextUtils.isEmpty(entity.locations)) {
            builder.setLocations(new LinkedList<>(Arrays.asList(TextUtils.split(entity.locations, ";"))));
        }

        builder.setLastUpdated(entity.lastUpdated);
        // Keeps at most the first two non-null image rows, in list order. A slot with no image
        // stays null, so one image gives {photo, null}.
        if (entity.images != null) {
            int cnt = 0;
            Photo[] photos = new Photo[2];
            for (TrackerImageEntity e : entity.images) {
                if (e == null) {
                    continue;
                }
                photos[cnt++] = PhotoConverter.toPhoto(e);
                if (cnt > 1) {
                    break;
                }
            }
            builder.setPhotos(photos);
        }
        return builder.build();
    }

}
