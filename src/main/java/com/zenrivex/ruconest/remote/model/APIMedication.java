/*
 * One medication line of a tracker summary, with medication_order set to 1 or 2.
 */
package com.zenrivex.ruconest.remote.model;

public class APIMedication {

    public String dose;
    public Integer medication_order;
    public String medication_taken;
    public String medication_uuid;

}
