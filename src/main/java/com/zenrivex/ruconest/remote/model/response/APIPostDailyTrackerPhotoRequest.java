/*
 * Builds a request that ties a photo array to one identifier. The constructor stores its uid
 * argument in the uuid field and keeps the array reference.
 */
package com.zenrivex.ruconest.remote.model.response;

import com.zenrivex.ruconest.remote.model.APIPhoto;

public class APIPostDailyTrackerPhotoRequest {

    public String uuid;
    public APIPhoto[] photos;

    public APIPostDailyTrackerPhotoRequest(String uid, APIPhoto[] photos) {
        this.uuid = uid;
        this.photos = photos;
    }
}
