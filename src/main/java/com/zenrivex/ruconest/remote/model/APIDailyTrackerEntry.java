/*
 * Extends the tracker summary with the entry's photos, turning each stored photo into an APIPhoto
 * whose bytes travel as a Base64 string. The nested Builder first lets the summary builder copy
 * the shared fields from the TrackerEntry. It then adds the photos, and build() returns this
 * richer type.
 */
package com.zenrivex.ruconest.remote.model;

import android.util.Base64;

import com.zenrivex.ruconest.data.model.Photo;
import com.zenrivex.ruconest.data.model.TrackerEntry;

import java.util.ArrayList;
import java.util.List;

public class APIDailyTrackerEntry extends APIDailyTrackerSummary {

    // ------------------------------------------------------------------------
    // Properties
    // ------------------------------------------------------------------------
    private List<APIPhoto> photos;

    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------
    public APIDailyTrackerEntry(Builder builder) {
        super(builder);

        // Keeps the builder's list itself, so changing that list after build() also changes this
        // object.
        this.photos = builder._photos;
    }

    // ------------------------------------------------------------------------
    // Methods
    // ------------------------------------------------------------------------
    public List<APIPhoto> getPhotos() {
        return photos;
    }

    // ---------------------------------------------------------------------------
    // Builder. Allows for more logical and readable construction of object.
    // ---------------------------------------------------------------------------
    public static class Builder extends APIDailyTrackerSummary.Builder {

        /**
         * Starts empty, so an entry with no photos yields an empty list rather than null, unless
         * setPhotos passes null.
         */
        private List<APIPhoto> _photos = new ArrayList<>();

        public Builder(TrackerEntry from) {
            super(from);

            if (from.getPhotos() != null) {
                for (Photo photo : from.getPhotos()) {
                    // Null photos are skipped. A photo with no data is still added, with body left
                    // null.
                    if (photo != null) {
                        APIPhoto apiPhoto = new APIPhoto();
                        if(photo.getData() != null) {
                            // NO_WRAP omits line breaks, so the whole image becomes one unbroken
                            // Base64 string.
                            apiPhoto.body = Base64.encodeToString(photo.getData(), Base64.NO_WRAP);
                        }
                        apiPhoto.content_type = photo.getContentType();
                        apiPhoto.id = photo.getUid();
                        apiPhoto.name = photo.getName();
                        _photos.add(apiPhoto);
                    }
                }
            }

        }

        /**
         * Replaces the list converted from the entry outright instead of adding to it.
         */
        public APIDailyTrackerEntry.Builder setPhotos(List<APIPhoto> photos) {
            _photos = photos;
            return this;
        }

        /**
         * Setters inherited from the summary builder return the base type. After chaining one of
         * them, the result of build() needs a cast to APIDailyTrackerEntry, although this override
         * still runs.
         */
        @Override
        public APIDailyTrackerEntry build() {
            return new APIDailyTrackerEntry(this);
        }
    }
}
