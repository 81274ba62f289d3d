/*
 * Sends one device id, set only through the constructor.
 */
package com.zenrivex.ruconest.remote.model;

public class APIPostFcmDeviceIdRequest {

    private String fcm_device_id;

    public APIPostFcmDeviceIdRequest(String fcmId) {
        fcm_device_id = fcmId;
    }
}
