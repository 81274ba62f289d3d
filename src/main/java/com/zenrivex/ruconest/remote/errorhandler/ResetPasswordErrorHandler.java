/*
 * Checks a password reset reply: a body with success set returns, and every other reply throws
 * HttpRestApiException. Only a 422 with an error body keeps the server's message; other failures
 * get a generic one.
 */
package com.zenrivex.ruconest.remote.errorhandler;

import android.util.Log;

import com.zenrivex.ruconest.remote.exceptions.HttpRestApiException;
import com.zenrivex.ruconest.remote.model.response.APISuccessMessageResponse;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class ResetPasswordErrorHandler {

    private static final String TAG = "ResetPasswordErrorHandler";

    /**
     * Handles errors for reset password.
     *
     * @param response the reset password response
     * @throws Exception if the response is not a success
     */
    public static void handle(Response<APISuccessMessageResponse> response) throws Exception {
        Log.d(TAG, "#handle");
        if(response.isSuccessful() && response.body() != null && response.body().success) {
            Log.d(TAG,"#handle() nothing to do, returning.");
            return;
        }

        ResponseBody errorBody = response.errorBody();
        if(errorBody != null) {
            Moshi moshi = new Moshi.Builder().build();
            JsonAdapter<APISuccessMessageResponse> adapter = moshi.adapter(APISuccessMessageResponse.class);
            APISuccessMessageResponse messageResponse = adapter.fromJson(errorBody.string());
            switch (response.code()) {
                case 422:
                    // Keeps the error body on the exception, unlike the fallback below, which
                    // passes null.
                    throw new HttpRestApiException(422, errorBody, messageResponse.message);
                default:
                    break;
            }
        }
        // Also reached by a 2xx reply whose body lacks success, and that 2xx code is kept on the
        // exception.
        throw new HttpRestApiException(response.code(), null, "Unknown Error");
    }
}
