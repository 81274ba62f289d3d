/*
 * Holds an upload result made of a success flag, a message, and one name and id pair per entry in
 * ids.
 */
package com.zenrivex.ruconest.remote.model.response;

public class APIPostDailyTrackerPhotoResponse {

    public String message;
    public boolean success;
    public Identifier[] ids;

    public static class Identifier {

        public String name;
        public String id;
    }
}
