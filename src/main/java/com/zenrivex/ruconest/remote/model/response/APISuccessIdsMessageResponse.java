/*
 * Holds a success flag and a message plus an array of name and id pairs, in the same shape as the
 * daily tracker upload response.
 */
package com.zenrivex.ruconest.remote.model.response;

public class APISuccessIdsMessageResponse {

    public String message;
    public boolean success;
    public PostDocumentResponse[] ids;

    public static class PostDocumentResponse {

        public String name;
        public String id;
    }
}
