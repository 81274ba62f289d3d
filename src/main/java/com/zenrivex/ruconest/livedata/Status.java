package com.zenrivex.ruconest.livedata;

//General status for anything that needs it
public enum Status {
    /**
     * Each value string equals the constant's name.
     */
    SUCCESS("SUCCESS"),
    ERROR("ERROR"),
    LOADING("LOADING");

    private final String _value;

    Status(String value) {
        _value = value;
    }
    public String getValue() {
        return _value;
    }
}
