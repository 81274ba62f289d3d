/*
 * Holds a response that carries the patient's profile photo as an id-less photo.
 */
package com.zenrivex.ruconest.remote.model.response;

import com.zenrivex.ruconest.remote.model.RemoteUidlessPhoto;

public class APIPatientUserPhotoResponse {

    public RemoteUidlessPhoto profile_photo;
}
