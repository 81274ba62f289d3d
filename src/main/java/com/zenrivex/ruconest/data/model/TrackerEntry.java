/*
 * Holds one tracker entry's values in final fields that are set only through the nested Builder.
 * newBuilder() loads a builder with every current value so that a changed copy can be built. The
 * lists, map and photo array are passed by reference in both directions. As a result, the entry,
 * any builder made from it and any entry built from that builder share those objects.
 */
package com.zenrivex.ruconest.data.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Model for tracker entry.
 * Builder pattern.
 */
public class TrackerEntry {
    private static final String TAG = "TrackerEntry";
    private final String uid;
    private final int id;
    private final int severity;
    private final int minutesBetweenAttackAndTreatment;
    private final List<String> triggers;
    private final boolean didNotTreat;
    private final Medication firstMedication;
    private final boolean haveOtherMedication;
    private final HashMap<String, Medication> otherMedications;
    private final String lastUpdated;
    private final Photo[] photos;
    private final boolean isDirty;
    /**
     * Kept as a string, and TrendService parses it with DateTimeConverter. A null value leaves the
     * entry out of every trend filter except ALL.
     */
    private final String timeOfAttack;
    private final List<String> locations;
    private final List<String> earlySymptoms;
    private final boolean isBackup;
    private final boolean isDraft;
    private final int lastStep;
    private final String utcOffset;

    /**
     * Copies each builder field one to one without applying defaults, so anything left unset
     * arrives as the builder's own default.
     */
    private TrackerEntry(Builder builder) {
        this.uid = builder.uid;
        this.id = builder.id;
        this.severity = builder.severity;
        this.minutesBetweenAttackAndTreatment = builder.minutesBetweenAttackAndTreatment;
        this.triggers = builder.triggers;
        this.didNotTreat = builder.didNotTreat;
        this.firstMedication = builder.firstMedication;
        this.haveOtherMedication = builder.haveOtherMedication;
        this.otherMedications = builder.otherMedications;
        this.lastUpdated = builder.lastUpdated;
        this.photos = builder.photos;
        this.isDirty = builder.isDirty;
        this.timeOfAttack = builder.timeOfAttack;
        this.locations = builder.locations;
        this.earlySymptoms = builder.earlySymptoms;
        this.isBackup = builder.isBackup;
        this.isDraft = builder.isDraft;
        this.lastStep = builder.lastStep;
        this.utcOffset = builder.utcOffset;
    }

    /**
     * Copies every field, including id and uid, so the copy keeps both unless they are set again.
     * The flag is set before the map, and setOtherMedications does not touch the flag, so both
     * arrive exactly as they were.
     */
    public Builder newBuilder() {
        return new Builder()
                .setUid(this.uid)
                .setId(this.id)
                .setSeverity(this.severity)
                .setMinutesBetweenAttackAndTreatment(this.minutesBetweenAttackAndTreatment)
                .setTriggers(this.triggers)
                .setDidNotTreat(this.didNotTreat)
                .setFirstMedication(this.firstMedication)
                .setHaveOtherMedication(this.haveOtherMedication)
                .setOtherMedications(this.otherMedications)
                .setLastUpdated(this.lastUpdated)
                .setPhotos(this.photos)
                .setDirty(this.isDirty)
                .setTimeOfAttack(this.timeOfAttack)
                .setLocations(this.locations)
                .setEarlySymptoms(this.earlySymptoms)
                .setIsBackup(this.isBackup)
                .setIsDraft(this.isDraft)
                .setLastStep(this.lastStep)
                .setUtcOffset(this.utcOffset);
    }

    public String getUid() {
        return uid;
    }

    public int getId() {
        return id;
    }

    public int getSeverity() {
        return severity;
    }

    public int getMinutesBetweenAttackAndTreatment() {
        return minutesBetweenAttackAndTreatment;
    }

    public List<String> getTriggers() {
        return triggers;
    }

    public boolean isDidNotTreat() {
        return didNotTreat;
    }

    public Medication getFirstMedication() {
        return firstMedication;
    }

    public boolean isHaveOtherMedication() {
        return haveOtherMedication;
    }

    /**
     * Returns the live map, so changes made through it also show in any builder or entry that
     * shares it.
     */
    public HashMap<String, Medication> getOtherMedications() {
        return otherMedications;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    /**
     * Returns the array itself, which by default has two slots that may be null.
     */
    public Photo[] getPhotos() {
        return photos;
    }

    public boolean isDirty() {
        return isDirty;
    }

    public String getTimeOfAttack() {
        return timeOfAttack;
    }

    public List<String> getLocations() {
        return locations;
    }

    public List<String> getEarlySymptoms() {
        return earlySymptoms;
    }

    public boolean getIsBackup() {
        return isBackup;
    }

    public boolean getIsDraft() {
        return isDraft;
    }

    public int getLastStep() {
        return lastStep;
    }

    public String getUtcOffset() {
        return utcOffset;
    }

    public static String getTAG() {
        return TAG;
    }

    /**
     * Fields start at Java defaults, so id, severity and lastStep are 0 and the strings and
     * firstMedication are null. The exceptions are the collections, which start empty, and photos,
     * which starts as a two-slot array of nulls.
     */
    public static class Builder {
        private String uid;
        private int id;
        private int severity;
        private int minutesBetweenAttackAndTreatment;
        private List<String> triggers = new ArrayList<>();
        private boolean didNotTreat;
        private Medication firstMedication;
        private boolean haveOtherMedication = false;
        private HashMap<String, Medication> otherMedications = new HashMap<>();
        private String lastUpdated;
        private Photo[] photos = new Photo[2];
        private boolean isDirty = false;
        private String timeOfAttack;
        private List<String> locations = new ArrayList<>();
        private List<String> earlySymptoms = new ArrayList<>();
        private boolean isBackup;
        private boolean isDraft;
        private int lastStep;
        private String utcOffset;

        public Builder setUid(String uid) {
            this.uid = uid;
            return this;
        }

        public Builder setId(int id) {
            this.id = id;
            return this;
        }

        public Builder setSeverity(int severity) {
            this.severity = severity;
            return this;
        }

        public Builder setMinutesBetweenAttackAndTreatment(int minutesBetweenAttackAndTreatment) {
            this.minutesBetweenAttackAndTreatment = minutesBetweenAttackAndTreatment;
            return this;
        }

        /**
         * Setters store what they are given, null included, so setTriggers(null) replaces the
         * empty default list and getTriggers then returns null.
         */
        public Builder setTriggers(List<String> triggers) {
            this.triggers = triggers;
            return this;
        }

        public Builder setDidNotTreat(boolean didNotTreat) {
            this.didNotTreat = didNotTreat;
            return this;
        }

        public Builder setFirstMedication(Medication firstMedication) {
            this.firstMedication = firstMedication;
            return this;
        }

        public Builder setHaveOtherMedication(boolean haveOtherMedication) {
            this.haveOtherMedication = haveOtherMedication;
            return this;
        }

        /**
         * Replaces the map without touching haveOtherMedication, so the flag can disagree with the
         * map's contents unless it is set as well. Passing null makes a later addOtherMedication
         * throw NullPointerException.
         */
        public Builder setOtherMedications(HashMap<String, Medication> otherMedications) {
            this.otherMedications = otherMedications;
            return this;
        }

        public Builder setLastUpdated(String lastUpdated) {
            this.lastUpdated = lastUpdated;
            return this;
        }

        /**
         * Any length or null is accepted; the two-slot size is only the default.
         */
        public Builder setPhotos(Photo[] photos) {
            this.photos = photos;
            return this;
        }

        public Builder setDirty(boolean isDirty) {
            this.isDirty = isDirty;
            return this;
        }

        public Builder setTimeOfAttack(String timeOfAttack) {
            this.timeOfAttack = timeOfAttack;
            return this;
        }

        public Builder setLocations(List<String> locations) {
            this.locations = locations;
            return this;
        }

        public Builder setEarlySymptoms(List<String> earlySymptoms) {
            this.earlySymptoms = earlySymptoms;
            return this;
        }

        /**
         * Sets the flag and puts the medication into whatever map the builder holds, and a
         * repeated key replaces the earlier medication. For a builder from newBuilder(), the put
         * also changes the source entry's map. Calling setHaveOtherMedication(false) afterwards
         * clears the flag while the map keeps its items.
         */
        public Builder addOtherMedication(String key, Medication value) {
            this.haveOtherMedication = true;
            this.otherMedications.put(key, value);
            return this;
        }

        public Builder setIsDraft(boolean isDraft) {
            this.isDraft = isDraft;
            return this;
        }

        public Builder setIsBackup(boolean isBackup) {
            this.isBackup = isBackup;
            return this;
        }

        public Builder setLastStep(int lastStep) {
            this.lastStep = lastStep;
            return this;
        }

        public Builder setUtcOffset(String utcOffset) {
            this.utcOffset = utcOffset;
            return this;
        }

        /**
         * Each call makes a new entry, but the collections are not copied, so entries built from
         * one builder share the same lists, map and array.
         */
        public TrackerEntry build() {
            return new TrackerEntry(this);
        }
    }
}
