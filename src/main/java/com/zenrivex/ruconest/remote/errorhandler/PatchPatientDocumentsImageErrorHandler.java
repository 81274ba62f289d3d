/*
 * Inspects the response to patching a document image, in the same way as the document handler. A
 * 2xx with a null body or a 206 throws. Success otherwise returns. On 412 a copy of the image with
 * needsPush false is stored. On 422 an IllegalArgumentException with the server's message is
 * thrown. Any other case returns without throwing.
 */
package com.zenrivex.ruconest.remote.errorhandler;

import android.util.Log;

import com.zenrivex.ruconest.data.persistence.AppDatabase;
import com.zenrivex.ruconest.data.persistence.entities.TrackerImageEntity;
import com.zenrivex.ruconest.remote.exceptions.HttpRestApiException;
import com.zenrivex.ruconest.remote.model.response.APISuccessMessageResponse;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class PatchPatientDocumentsImageErrorHandler {

    private static final String TAG = "PatchPatientDocumentsImageErrorHandler";

    public static void handle(Response<APISuccessMessageResponse> response, TrackerImageEntity currentEntity,
                              AppDatabase db) throws Exception {
        if (response.isSuccessful()) {
            APISuccessMessageResponse messageResponse = response.body();

            if (messageResponse == null)
                throw new Exception("Missing response body");

            if (messageResponse.success) {
                // A 206 is rejected even when the body reports success.
                if (response.code() == 206) {
                    Log.d(TAG, "Not uploaded but inserted???");
                    throw new HttpRestApiException(206, null, "Unexpected Error.");
                }
                Log.d(TAG, "#handle(): Nothing to do here.");
                return;
            }
        }

        // Prepare to retrieve the error body.
        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<APISuccessMessageResponse> jsonAdapter = moshi.adapter(APISuccessMessageResponse.class);
        // The error body is null for successful responses, so a 2xx with success false ends
        // without action.
        ResponseBody errorBody = response.errorBody();

        if (errorBody != null) {
            APISuccessMessageResponse messageResponse;
            messageResponse = jsonAdapter.fromJson(errorBody.string());
            switch (response.code()) {
                case 412:
                    // A copy is built with needsPush false, and the entity the caller passed in
                    // stays unchanged.
                    TrackerImageEntity newImageEntity = new TrackerImageEntity.Builder(currentEntity)
                            .setNeedsPush(false)
                            .build();
                    Log.d(TAG, "#handle(): 412");
                    // Keep the image locally but stop pushing it.
                    db.imageDao().addOrReplace(newImageEntity).subscribeOn(Schedulers.io()).subscribe();
                    return;
                case 422:
                    String message = messageResponse != null ? messageResponse.message : "";
                    // This throws IllegalArgumentException rather than HttpRestApiException, so a
                    // caller catching only HttpRestApiException does not catch it.
                    throw new IllegalArgumentException("Invalid profile data provided: " + message);
            }
        }
    }
}
