package com.zenrivex.ruconest.data.persistence.entities;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.List;

@Entity(tableName = "trackerEntity")
public class TrackerEntity {

    /**
     * A zero id on insert lets Room assign the next key.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;

    @ColumnInfo(name = "_id")
    public String uid;
    public boolean isDraft;
    public int lastStep;
    public String timeOfAttack;
    public String locations;
    public String triggers;
    public int severity;
    public int minutesBeforeTreatment;
    public boolean haveOtherMedications;
    public String earlySymptoms;
    public String medicationsTaken;
    public boolean needsPush;
    public boolean deleted;
    public String lastUpdated;
    public boolean isBackup;
    public boolean didNotTreat;
    public String utcOffset;

    /**
     * Room does not store this list; images live in trackerImageAttachment, linked through
     * trackerEntryId.
     */
    @Ignore
    public List<TrackerImageEntity> images;

}
