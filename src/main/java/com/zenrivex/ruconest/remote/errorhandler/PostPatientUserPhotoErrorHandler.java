/*
 * Turns the reply to an image upload into either a quiet return or an exception, tidying the local
 * image table first for two error codes. A body with success set ends handling at once. Otherwise
 * the error body is parsed with Moshi and the status code picks the path: 412 removes the stored
 * PROFILE image and throws HttpPreconditionFailedException, and 422 removes the image being
 * uploaded and throws HttpRestApiException. Any other code, or a missing error body, returns
 * without throwing.
 */
package com.zenrivex.ruconest.remote.errorhandler;

import android.util.Log;

import com.zenrivex.ruconest.data.persistence.AppDatabase;
import com.zenrivex.ruconest.data.persistence.entities.TrackerImageEntity;
import com.zenrivex.ruconest.remote.exceptions.HttpPreconditionFailedException;
import com.zenrivex.ruconest.remote.exceptions.HttpRestApiException;
import com.zenrivex.ruconest.remote.model.response.APISuccessIdResponse;
import com.zenrivex.ruconest.remote.model.response.APISuccessMessageResponse;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class PostPatientUserPhotoErrorHandler {

    private static final String TAG = "PostPatientUserPhotoErrorHandler";

    public static void handle(Response<APISuccessIdResponse> response, TrackerImageEntity toUpload, AppDatabase database) throws Exception {
        Log.d(TAG, "#handle()");
        Moshi moshi;
        if (response.isSuccessful() && response.body() != null && response.body().success) {
            Log.d(TAG, "#handle(), nothing to do, returning.");
            return;
        }
        // A 206 reply is only logged and then falls through. Retrofit gives no error body for 2xx
        // codes, so it returns without throwing.
        if (response.code() == 206 && response.body() != null) {

            Log.d(TAG, "Received 206: " + response.body().message);

        }
        ResponseBody errorBody = response.errorBody();
        if (errorBody != null) {
            // Not a success...
            moshi = new Moshi.Builder().build();
            JsonAdapter<APISuccessMessageResponse> adapter = moshi.adapter(APISuccessMessageResponse.class);
            APISuccessMessageResponse errorResponse = adapter.fromJson(errorBody.string());

            switch (response.code()) {
                case 412:
                    Log.e(TAG, "Image already exists upstream, must delete first.");
                    // Removes by the field name PROFILE rather than by toUpload's id, unlike the
                    // 422 branch below.
                    database.imageDao().removeByFieldName("PROFILE").subscribe();
                    // An error body that does not parse to a message leaves the exception message
                    // empty.
                    String message = errorResponse != null ? errorResponse.message : "";
                    throw new HttpPreconditionFailedException(412, errorBody, message);
                case 422:
                    Log.e(TAG, "#handle(): Invalid data, removing image entry locally.");
                    database.imageDao().remove(toUpload.getId()).subscribe();
                    throw new HttpRestApiException(422, errorBody, "Invalid data, try again.");
                default:
                    return;
            }

        }
    }
}
