/*
 * Turns a registration reply into a plain return only when the body reports success; every other
 * path throws. Parsed 400 and 422 error bodies become HttpBadRequestException, and anything else
 * ends in a generic HttpRestApiException with no body.
 */
package com.zenrivex.ruconest.remote.errorhandler;

import android.util.Log;

import com.zenrivex.ruconest.remote.exceptions.HttpBadRequestException;
import com.zenrivex.ruconest.remote.exceptions.HttpRestApiException;
import com.zenrivex.ruconest.remote.model.response.APISuccessMessageResponse;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class RegistrationErrorHandler {

    private static final String TAG = "RegistrationErrorHandler";

    public static void handle(Response<APISuccessMessageResponse> response) throws Exception {
        Log.d(TAG, "#handle()");
        if (response.isSuccessful() && response.body() != null && response.body().success) {
            Log.d(TAG, "#handle(), nothing to do, returning.");
            return;
        }
        ResponseBody errorBody = response.errorBody();
        if (errorBody != null) {

            // Not a success...
            Moshi moshi = new Moshi.Builder().build();
            JsonAdapter<APISuccessMessageResponse> adapter = moshi.adapter(APISuccessMessageResponse.class);
            APISuccessMessageResponse messageResponse = adapter.fromJson(errorBody.string());
            switch (response.code()) {
                case 400:
                // Two known messages keep the server's code and text. Any other message is
                // reported as 400 "Invalid Request", so a 422 with an unknown message arrives as
                // code 400.
                case 422:
                    if (messageResponse != null) {
                        if (messageResponse.message.equals("Missing Required Fields")) {
                            throw new HttpBadRequestException(response.code(), errorBody, messageResponse.message);
                        } else if (messageResponse.message.equals("Invalid Activation Code")) {
                            throw new HttpBadRequestException(response.code(), errorBody, messageResponse.message);
                        } else {
                            throw new HttpBadRequestException(400, errorBody, "Invalid Request");
                        }
                    }
                // Reached for other codes, and also for 400 or 422 when the error body parsed to
                // null, since that branch has no break.
                default:
                    break;
            }

        }
        // A 2xx reply without success has no error body in Retrofit, so it lands here with its own
        // 2xx code.
        throw new HttpRestApiException(response.code(), null, "Unknown error");
    }

}
