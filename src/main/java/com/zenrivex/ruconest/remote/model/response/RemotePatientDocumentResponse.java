/*
 * Holds a document response with two id-less images, diagnosis and lab_values, a contact_my_doctor
 * string and an update time.
 */
package com.zenrivex.ruconest.remote.model.response;

import com.zenrivex.ruconest.remote.model.RemoteUidlessPhoto;

public class RemotePatientDocumentResponse {
    public RemoteUidlessPhoto diagnosis;
    public String contact_my_doctor;
    public RemoteUidlessPhoto lab_values;
    public String updated_at;
}
