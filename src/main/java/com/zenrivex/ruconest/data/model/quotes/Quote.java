package com.zenrivex.ruconest.data.model.quotes;

/**
 * One quote entry, filled from the JSON list by matching field names.
 */
public class Quote {
    public String imageName;
    public String color;

    public Quote(){
        // keep empty for moshi
    }
}
