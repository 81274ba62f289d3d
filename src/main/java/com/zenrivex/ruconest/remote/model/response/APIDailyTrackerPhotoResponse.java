/*
 * Holds a response body that carries a single APIPhoto under the photo key.
 */
package com.zenrivex.ruconest.remote.model.response;

import com.zenrivex.ruconest.remote.model.APIPhoto;

public class APIDailyTrackerPhotoResponse {

    public APIPhoto photo;
}
