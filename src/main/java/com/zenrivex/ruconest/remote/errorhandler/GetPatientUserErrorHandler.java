/*
 * Returns the body of a patient user response, throwing a plain Exception when it is null. The
 * status code is never checked, and Retrofit gives a null body for unsuccessful responses, so
 * those also end in the exception.
 */
package com.zenrivex.ruconest.remote.errorhandler;

import com.zenrivex.ruconest.remote.model.RemotePatientUserWrapper;

import retrofit2.Response;

public class GetPatientUserErrorHandler {

    private static final String TAG = "GetPatientUserErrorHandler";

    public static RemotePatientUserWrapper handle(Response<RemotePatientUserWrapper> response) throws Exception {
        RemotePatientUserWrapper remoteUserWrapper = response.body();

        if (remoteUserWrapper == null)
            throw new Exception("Missing response body");

        return remoteUserWrapper;
    }
}
