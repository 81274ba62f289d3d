/*
 * Holds a photo's bytes and metadata and is built through the nested PhotoBuilder. A builder can
 * start empty or from an existing Photo, is changed with chained setters, and build() copies its
 * fields into a new Photo. The uid and id are kept side by side for syncing.
 */
package com.zenrivex.ruconest.data.model;

import org.threeten.bp.LocalDateTime;

/**
 * Photo object representing basic binary photo data along with some meta data.
 * Holds an internal and external ID for purposes of syncing to server.
 */
public class Photo {
    private String uid;
    private int id;
    private String name;
    private String contentType;
    private LocalDateTime updated;
    private byte[] data;

    /**
     * Construct from builder
     *
     * @param builder builder
     */
    public Photo(PhotoBuilder builder) {
        uid = builder._uid;
        id = builder._id;
        name = builder._name;
        contentType = builder._contentType;
        updated = builder._updated;
        data = builder._data;
    }

    public String getUid() {
        return uid;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContentType() {
        return contentType;
    }

    public LocalDateTime getUpdated() {
        return updated;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * True only when content type, name and data are all present and non-empty. The uid, id and
     * updated fields play no part, so a photo with bytes but no name reports false.
     */
    public Boolean containsData() {
        return contentType != null && !contentType.isEmpty() && data != null && data.length > 0 && name != null && !name.isEmpty();
    }

    /**
     * Photo builder
     */
    public static class PhotoBuilder {
        private String _uid;
        private int _id;
        private String _name;
        private String _contentType;
        private LocalDateTime _updated;
        private byte[] _data;

        public PhotoBuilder() {
        }

        /**
         * Initialize with Photo
         *
         * @param photoToClone Photo object to clone/copy
         */
        public PhotoBuilder(Photo photoToClone) {
            // A null photo leaves every field at its default: id 0, the others null. The data
            // array is taken by reference here, so this builder and the source photo share the
            // same bytes until setData replaces them.
            if (photoToClone != null) {
                this._uid = photoToClone.uid;
                this._data = photoToClone.data;
                this._contentType = photoToClone.contentType;
                this._updated = photoToClone.updated;
                this._name = photoToClone.name;
                this._id = photoToClone.id;
            }
        }

        public PhotoBuilder setUid(String uid) {
            this._uid = uid;
            return this;
        }

        public PhotoBuilder setId(int id) {
            this._id = id;
            return this;
        }

        public PhotoBuilder setName(String name) {
            this._name = name;
            return this;
        }

        public PhotoBuilder setContentType(String contentType) {
            this._contentType = contentType;
            return this;
        }

        public PhotoBuilder setUpdated(LocalDateTime ldt) {
            // LocalDateTime.from turns the argument into a LocalDateTime, and since that type is
            // immutable no further copy is needed.
            this._updated = LocalDateTime.from(ldt);
            return this;
        }

        /**
         * Stores a clone, so later writes to the caller's array do not reach the built photo. Null
         * clears the data, which makes containsData false.
         */
        public PhotoBuilder setData(byte[] updatedData) {
            if (updatedData != null) {
                this._data = updatedData.clone();
            } else {
                _data = null;
            }
            return this;
        }

        public Photo build() {
            return new Photo(this);
        }
    }
}
