package com.zenrivex.ruconest.data.model;

/**
 * An object representing a specific medication
 */
public class Medication {

    /**
     * The ID of the medication
     */
    public String id;

    /**
     * The name of the medication
     */
    public String name;

    /**
     * The dosage of the medication
     * (e.g. "10mg", "50mL", 20)
     */
    public String dose;

    /**
     * The order this medication should show up in a list.
     */
    public int order;

    /**
     * Strings start empty rather than null, so a freshly made medication never has null fields.
     */
    public Medication() {
        this.id = "";
        this.name = "";
        this.dose = "";
        this.order = 0;
    }
}
