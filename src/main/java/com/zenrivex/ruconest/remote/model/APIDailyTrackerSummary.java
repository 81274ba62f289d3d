/*
 * Flattens a TrackerEntry into an immutable summary of one attack: when and where it happened, the
 * symptoms, its severity, the delay before treatment, the triggers and the medications. The nested
 * Builder does the conversion in its constructor, joining list fields into semicolon-separated
 * strings and numbering medications. Its setters can then override single values before build()
 * hands the builder to the constructor, which copies every field. APIDailyTrackerEntry reuses both
 * classes to add photos.
 */
package com.zenrivex.ruconest.remote.model;

import android.text.TextUtils;

import com.zenrivex.ruconest.data.model.Medication;
import com.zenrivex.ruconest.data.model.TrackerEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class APIDailyTrackerSummary {

    // ------------------------------------------------------------------------
    // Properties
    // ------------------------------------------------------------------------
    private final String uuid;
    /**
     * Copied as-is from getTimeOfAttack(); no format is applied here.
     */
    private final String date_and_time_of_attack;
    /**
     * Semicolon-joined from the entry's locations. For example, two locations A and B give "A;B",
     * and an empty list gives an empty string.
     */
    private final String location;
    /**
     * Joined from the entry's early symptoms in the same way as location.
     */
    private final String early_symptoms;
    private final int severity_of_attack;
    /**
     * Taken from getMinutesBetweenAttackAndTreatment(), so the value is a count of minutes.
     */
    private final int time_from_attack_to_treatment;
    /**
     * Joined from the entry's triggers with the same semicolon rule.
     */
    private final String possible_triggers;
    private final boolean did_not_treat;
    /**
     * Entries are numbered by medication_order: 1 for the first medication and 2 for each of the
     * others.
     */
    private final List<APIMedication> medication_list;
    private final String updated_at;
    /**
     * Copied from getUtcOffset() as a string; the summary does no time-zone math.
     */
    private final String utc_offset;

    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------
    public APIDailyTrackerSummary(Builder builder) {
        // Copies references, so the medication list is shared with the builder that produced this
        // object.
        this.uuid = builder._uuid;
        this.date_and_time_of_attack = builder._date_and_time_of_attack;
        this.location = builder._location;
        this.early_symptoms = builder._early_symptoms;
        this.severity_of_attack = builder._severity_of_attack;
        this.time_from_attack_to_treatment = builder._time_from_attack_to_treatment;
        this.possible_triggers = builder._possible_triggers;
        this.did_not_treat = builder._did_not_treat;
        this.medication_list = builder._medication_list;
        this.updated_at = builder._updated_at;
        this.utc_offset = builder._utc_offset;
    }

    // ------------------------------------------------------------------------
    // Methods
    // ------------------------------------------------------------------------
    public String getUuid() {
        return uuid;
    }

    public String getDateAndTimeOfAttack() {
        return date_and_time_of_attack;
    }

    public String getLocation() {
        return location;
    }

    public String getEarlySymptoms() {
        return early_symptoms;
    }

    public int getSeverityOfAttack() {
        return severity_of_attack;
    }

    public int getTimeFromAttackToTreatment() {
        return time_from_attack_to_treatment;
    }

    public String getPossibleTriggers() {
        return possible_triggers;
    }

    public boolean isDidNotTreat() {
        return did_not_treat;
    }

    public List<APIMedication> getMedicationList() {
        return medication_list;
    }

    public String getUpdatedAt() {
        return updated_at;
    }

    public String getUtcOffset() {
        return utc_offset;
    }

    // ---------------------------------------------------------------------------
    // Builder. Allows for more logical and readable construction of object.
    // ---------------------------------------------------------------------------
    public static class Builder {
        private String _uuid;
        private String _date_and_time_of_attack;
        private String _location;
        private String _early_symptoms;
        private int _severity_of_attack;
        private int _time_from_attack_to_treatment;
        private String _possible_triggers;
        private boolean _did_not_treat;
        private List<APIMedication> _medication_list;
        private String _updated_at;
        private String _utc_offset;

        public Builder(TrackerEntry from) {

            // Every value comes from the entry at construction. The setters below only overwrite
            // values afterwards, so a builder cannot start empty.
            this._uuid = from.getUid();
            this._date_and_time_of_attack = from.getTimeOfAttack();
            // TextUtils.join puts ';' between items with no trailing separator, e.g. ["Face",
            // "Hands"] gives "Face;Hands".
            this._location = TextUtils.join(";", from.getLocations());
            this._early_symptoms = TextUtils.join(";", from.getEarlySymptoms());
            this._severity_of_attack = from.getSeverity();
            this._time_from_attack_to_treatment = from.getMinutesBetweenAttackAndTreatment();
            this._possible_triggers = TextUtils.join(";", from.getTriggers());
            this._did_not_treat = from.isDidNotTreat();
            APIMedication m = new APIMedication();
            // medication_list stays null when there are no medications at all.
            if (from.getFirstMedication() != null) {
                // The list is created only here or in the block below, which checks for null
                // first, so a first medication is never dropped.
                _medication_list = new ArrayList<>();
                m.dose = from.getFirstMedication().dose;
                // The first medication always gets order 1; the loop below gives each other
                // medication order 2.
                m.medication_order = 1;
                m.medication_taken = from.getFirstMedication().name;
                m.medication_uuid = from.getFirstMedication().id;
                _medication_list.add(m);
            }
            // When this flag is true, getOtherMedications() is iterated with no null check, so it
            // must return a map. An empty map leaves an empty, non-null list.
            if(from.isHaveOtherMedication()) {
                if (_medication_list == null) {
                    _medication_list = new ArrayList<>();
                }
                // Map keys are unused, and the order after the first entry follows the map's
                // iteration order. Example: a first medication plus two others gives three entries
                // with orders 1, 2, 2.
                for (Map.Entry<String, Medication> entry : from.getOtherMedications().entrySet()) {
                    APIMedication n = new APIMedication();
                    n.medication_uuid = entry.getValue().id;
                    n.medication_taken = entry.getValue().name;
                    n.medication_order = 2;
                    n.dose = entry.getValue().dose;
                    _medication_list.add(n);
                }
            }
            // Copied from getLastUpdated() unchanged.
            this._updated_at = from.getLastUpdated();
            this._utc_offset = from.getUtcOffset();

        }

        /**
         * Each setter overwrites one value taken from the entry and returns this builder for
         * chaining.
         */
        public Builder setUuid(String uuid) {
            _uuid = uuid;
            return this;
        }

        public Builder setDateAndTimeOfAttack(String date_and_time_of_attack) {
            _date_and_time_of_attack = date_and_time_of_attack;
            return this;
        }

        public Builder setLocation(String location) {
            _location = location;
            return this;
        }

        public Builder setEarlySymptoms(String early_symptoms) {
            _early_symptoms = early_symptoms;
            return this;
        }

        public Builder setSeverityOfAttack(int severity_of_attack) {
            _severity_of_attack = severity_of_attack;
            return this;
        }

        public Builder setTimeFromAttackToTreatment(int time_from_attack_to_treatment) {
            _time_from_attack_to_treatment = time_from_attack_to_treatment;
            return this;
        }

        public Builder setPossibleTriggers(String possible_triggers) {
            _possible_triggers = possible_triggers;
            return this;
        }

        public Builder setDidNotTreat(boolean did_not_treat) {
            _did_not_treat = did_not_treat;
            return this;
        }

        /**
         * Replaces the whole list, including the one built from the entry. Passing null leaves
         * medication_list null.
         */
        public Builder setMedicationList(List<APIMedication> medication_list) {
            _medication_list = medication_list;
            return this;
        }

        public Builder setUpdatedAt(String updated_at) {
            _updated_at = updated_at;
            return this;
        }

        public Builder setUtcOffset(String utc_offset) {
            _utc_offset = utc_offset;
            return this;
        }

        /**
         * Can be called more than once. Each call copies the current builder values into a new
         * summary, and every result shares the same medication list.
         */
        public APIDailyTrackerSummary build() {
            return new APIDailyTrackerSummary(this);
        }
    }
}
