/*
 * Wire shape of one medication in snake_case JSON.
 */
package com.zenrivex.ruconest.data.model.jsonadapter;

public class MedicationJson {
    public String medication_taken;
    public String dose;
    public String medication_uuid;
    public Integer medication_order;
}
