/*
 * Holds a response that pairs an id-less doctor information image with its update-time string.
 */
package com.zenrivex.ruconest.remote.model.response;

import com.zenrivex.ruconest.remote.model.RemoteUidlessPhoto;

public class APIMyDoctorInformationImageResponse {

    public RemoteUidlessPhoto my_doctor_information_image;
    public String updated_at;
}
