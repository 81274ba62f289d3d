/*
 * Holds the summary fields of one tracker entry, with equality based on uid, draft state, entry
 * date, id and last step.
 */
package com.zenrivex.ruconest.data.model;

import org.threeten.bp.LocalDateTime;

/**
 * POCO used in top-level meta data for entry summary
 */
public class TrackerEntrySummary {
    public String uid;
    public LocalDateTime entryDate;
    public int id;
    public boolean isDraft;
    public int lastStep;

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (other == null || other.getClass() != this.getClass()) {
            return false;
        }

        TrackerEntrySummary summary = (TrackerEntrySummary) other;
        // Both uids must be non-null and equal, so two distinct summaries without a uid never
        // compare equal. A null entryDate on either side also makes them unequal.
        if (this.uid != null && summary.uid != null && summary.uid.equals(this.uid)) {
            if (summary.isDraft != this.isDraft) {
                return false;
            } else if (this.entryDate == null || summary.entryDate == null || !summary.entryDate.equals(this.entryDate)){
                return false;
            } else if (summary.id != this.id) {
                return false;
            } else {
                return summary.lastStep == this.lastStep;
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Uses only uid and id, which equals requires to match, so equal summaries share a hash.
        // With a null uid the hash is just the id.
        return (uid != null ? uid.hashCode() : 0) * 31 + id;
    }
}
