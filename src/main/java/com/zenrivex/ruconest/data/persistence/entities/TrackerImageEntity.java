/*
 * Room row for an image attached to a tracker entry, with its bytes stored as a BLOB alongside
 * name, content type and sync flags. The foreign key ties each image to a trackerEntity row.
 * Fields are private and read through getters. Both constructors set all ten fields: one takes
 * them directly, the other reads them from a Builder. The Builder can copy an existing image, so
 * one value can be changed and a new instance built.
 */
package com.zenrivex.ruconest.data.persistence.entities;

import static androidx.room.ForeignKey.CASCADE;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.PrimaryKey;

/**
 * An image's trackerEntryId must match an existing trackerEntity id. Deleting that tracker row
 * deletes its images through CASCADE.
 */
@Entity(tableName = "trackerImageAttachment",
        foreignKeys = {@ForeignKey(
                entity = TrackerEntity.class,
                parentColumns = "id",
                childColumns = "trackerEntryId",
                onDelete = CASCADE
        )})
public class TrackerImageEntity {

    // Parameter names match the field names, which lets Room create rows through this constructor.
    public TrackerImageEntity(int id, String uid, int trackerEntryId, String name, boolean deleted, boolean needsPush, String imageFieldName, String contentType, byte[] imageBinary, String lastUpdated) {
        this.id = id;
        this.uid = uid;
        this.trackerEntryId = trackerEntryId;
        this.name = name;
        this.deleted = deleted;
        this.needsPush = needsPush;
        this.imageFieldName = imageFieldName;
        this.contentType = contentType;
        this.imageBinary = imageBinary;
        this.lastUpdated = lastUpdated;
    }

    // Copies every builder value as it is. The byte array is shared with the builder, not copied.
    public TrackerImageEntity(Builder b) {
        this.id = b.id;
        this.uid = b.uid;
        this.trackerEntryId = b.trackerEntryId;
        this.name = b.name;
        this.deleted = b.deleted;
        this.needsPush = b.needsPush;
        this.imageFieldName = b.imageFieldName;
        this.contentType = b.contentType;
        this.imageBinary = b.imageBinary;
        this.lastUpdated = b.lastUpdated;
    }

    // Zero on insert leaves the key for Room to assign. This key is separate from the text uid.
    @PrimaryKey(autoGenerate = true)
    private int id;

    @ColumnInfo(name = "_id")
    private String uid;

    @ColumnInfo(name = "trackerEntryId")
    private int trackerEntryId;

    private String name;

    private boolean deleted;

    private boolean needsPush;

    @ColumnInfo(name = "_imageFieldName")
    private String imageFieldName;

    @ColumnInfo(name = "_contentType")
    private String contentType;

    // BLOB affinity keeps the raw image bytes inside the row itself.
    @ColumnInfo(name = "_imageBinary", typeAffinity = ColumnInfo.BLOB)
    private byte[] imageBinary;

    private String lastUpdated;

    public int getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public int getTrackerEntryId() {
        return trackerEntryId;
    }

    public String getName() {
        return name;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isNeedsPush() {
        return needsPush;
    }

    public String getImageFieldName() {
        return imageFieldName;
    }

    public String getContentType() {
        return contentType;
    }

    // Returns the stored array itself, so a caller that writes into it changes this entity's
    // bytes.
    public byte[] getImageBinary() {
        return imageBinary;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    // Fields that are never set keep Java defaults: 0 for id and trackerEntryId, false for the
    // flags, and null for strings and bytes.
    public static class Builder {
        private int id;
        private String uid;
        private int trackerEntryId;
        private String name;
        private boolean deleted;
        private boolean needsPush;
        private String imageFieldName;
        private String contentType;
        private byte[] imageBinary;
        private String lastUpdated;

        public Builder() {}

        /**
         * Copies all ten fields from img, so a changed copy can be made. For example, new
         * Builder(img).setNeedsPush(false).build() gives the same image with its push flag
         * cleared. A null img throws NullPointerException.
         */
        public Builder(TrackerImageEntity img) {
            lastUpdated = img.lastUpdated;
            needsPush = img.needsPush;
            name = img.name;
            imageFieldName = img.imageFieldName;
            id = img.id;
            uid = img.uid;
            contentType = img.contentType;
            imageBinary = img.imageBinary;
            deleted = img.deleted;
            trackerEntryId = img.trackerEntryId;
        }

        public Builder setId(int id) {
            this.id = id;
            return this;
        }

        public Builder setUid(String uid) {
            this.uid = uid;
            return this;
        }

        public Builder setTrackerEntryId(int trackerEntryId) {
            this.trackerEntryId = trackerEntryId;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setDeleted(boolean deleted) {
            this.deleted = deleted;
            return this;
        }

        public Builder setNeedsPush(boolean needsPush) {
            this.needsPush = needsPush;
            return this;
        }

        public Builder setImageFieldName(String imageFieldName) {
            this.imageFieldName = imageFieldName;
            return this;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setImageBinary(byte[] imageBinary) {
            this.imageBinary = imageBinary;
            return this;
        }

        public Builder setLastUpdated(String lastUpdated) {
            this.lastUpdated = lastUpdated;
            return this;
        }

        /**
         * Each call makes a fresh entity from the builder's current values, so one builder can
         * produce several instances.
         */
        public TrackerImageEntity build() {
            return new TrackerImageEntity(this);
        }
    }
}
