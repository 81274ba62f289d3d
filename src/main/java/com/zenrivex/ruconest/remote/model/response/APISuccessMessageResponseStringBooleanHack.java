package com.zenrivex.ruconest.remote.model.response;

// The success flag is read as a String rather than a boolean.
public class APISuccessMessageResponseStringBooleanHack {

    /**
     * Only quoted values fit here. A bare JSON true or false would fail to parse into a String.
     */
    public String success;
    public String message;
}
