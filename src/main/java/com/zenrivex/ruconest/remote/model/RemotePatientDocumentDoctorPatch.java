/*
 * Pairs an updated_at value with the contact_my_doctor text.
 */
package com.zenrivex.ruconest.remote.model;

public class RemotePatientDocumentDoctorPatch {

    public String updated_at;
    public String contact_my_doctor;

}
