/*
 * Pairs an updated_at value with the doctor information image, the only field marked
 * @SerializeNulls.
 */
package com.zenrivex.ruconest.remote.model;

import com.zenrivex.ruconest.data.model.jsonadapter.SerializeNulls;

public class RemotePatientDocumentDoctorImagePut {

    public String updated_at;

    @SerializeNulls
    public RemoteUidlessPhoto my_doctor_information_image;

}
