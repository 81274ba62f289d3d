/*
 * Room row in table userProfile holding the profile as a text payload, with an id and a push flag.
 * The Builder either starts empty or copies a row through from, then setters override values and
 * build passes them to the builder constructor.
 */
package com.zenrivex.ruconest.data.persistence.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "userProfile")
public class UserProfileEntity {
    @PrimaryKey
    private int id;

    private String data;

    /**
     * Rows made through the no-argument constructor start with the flag false.
     */
    private boolean needsPush = false;

    public UserProfileEntity() {}

    public UserProfileEntity(final Builder builder) {
        this.id = builder._id;
        this.data = builder._data;
        this.needsPush = builder._needsPush;
    }

    public UserProfileEntity(final int id, final String data, final boolean needsPush) {
        this.id = id;
        this.data = data;
        this.needsPush = needsPush;
    }

    public int getId() {
        return id;
    }

    public String getData() {
        return data;
    }

    public boolean isNeedsPush() {
        return needsPush;
    }

    public static class Builder {

        private int _id;
        private String _data;
        private boolean _needsPush;

        public Builder setId(int id) { _id = id; return this; }

        /**
         * Copies all three fields, and later setter calls override them. A null entity throws
         * NullPointerException.
         */
        public Builder from(UserProfileEntity entity) {
            _needsPush = entity.needsPush;
            _data = entity.data;
            _id = entity.id;
            return this;
        }

        public Builder setData(String data) {
            _data = data;
            return this;
        }

        public Builder setNeedsPush(boolean needsPush) { _needsPush = needsPush; return this; }

        /**
         * Each call returns a new entity, and the builder keeps its values.
         */
        public UserProfileEntity build() {
            return new UserProfileEntity(this);
        }
    }
}
