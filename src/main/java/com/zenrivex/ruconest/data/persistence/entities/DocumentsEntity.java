/*
 * Room row for a document record keyed by id, holding a push flag, a last-update string and doctor
 * info. Its Builder copies an existing row and lets only the push flag and update time change
 * before build makes a new row.
 */
package com.zenrivex.ruconest.data.persistence.entities;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "documentsEntity")
public class DocumentsEntity {

    @PrimaryKey
    public int id;

    /**
     * The Java field name differs from the stored column name hasNotesPushed, so queries must use
     * the column name.
     */
    @ColumnInfo(name = "hasNotesPushed")
    public boolean needs_push;


    @ColumnInfo(name = "lastUpdated")
    public String updated_at;

    public String doctorInfo;


    public static class Builder {
        private boolean _needsPush;
        private String _updatedAt;
        private String _doctorInfo;
        private int _id;


        public Builder() {
        }

        /**
         * A null source leaves every builder field at its default, so build then gives id 0, false
         * and nulls; id and doctorInfo can only come from a copied row.
         */
        public Builder(DocumentsEntity docs) {
            if (docs != null) {
                _needsPush = docs.needs_push;
                _updatedAt = docs.updated_at;
                _doctorInfo = docs.doctorInfo;
                _id = docs.id;
            }
        }

        public Builder setNeedsPush(boolean needsPush) {
            _needsPush = needsPush;
            return this;
        }

        public Builder setUpdatedAt(String updatedAt) {
            _updatedAt = updatedAt;
            return this;
        }


        public DocumentsEntity build() {
            DocumentsEntity docs = new DocumentsEntity();
            docs.needs_push = _needsPush;
            docs.doctorInfo = _doctorInfo;
            docs.id = _id;
            docs.updated_at = _updatedAt;
            return docs;
        }

    }
}
