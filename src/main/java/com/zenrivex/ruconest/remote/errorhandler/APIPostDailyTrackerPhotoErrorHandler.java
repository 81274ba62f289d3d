/*
 * Inspects the response to posting a daily tracker photo. It returns quietly only when the call
 * succeeded with a body whose ids are non-null. Every other outcome ends in an
 * HttpRestApiException carrying the status code and error body. On 412, all images of the tracker
 * entry that owns this image are also removed first.
 */
package com.zenrivex.ruconest.remote.errorhandler;

import android.util.Log;

import com.zenrivex.ruconest.data.persistence.AppDatabase;
import com.zenrivex.ruconest.data.persistence.entities.TrackerImageEntity;
import com.zenrivex.ruconest.remote.exceptions.HttpRestApiException;
import com.zenrivex.ruconest.remote.model.response.APIPostDailyTrackerPhotoResponse;
import com.zenrivex.ruconest.remote.model.response.APISuccessMessageResponse;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class APIPostDailyTrackerPhotoErrorHandler {

    private static final String TAG = "APIPostDailyTrackerPhotoErrorHandler";

    public static void handle(Response<APIPostDailyTrackerPhotoResponse> response,
                              TrackerImageEntity currentImageEntity, AppDatabase db)
            throws Exception {
        Log.d(TAG, "#handle()");

        // A successful response whose body lacks ids is not treated as success and falls through
        // to the throw below.
        if (response.isSuccessful() && response.body() != null) {
            if (response.body().ids != null) {
                Log.d(TAG, "#handle(): Nothing to do, returning.");
                return;
            }
        }

        // Prepare to retrieve the error body.
        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<APISuccessMessageResponse> jsonAdapter = moshi.adapter(APISuccessMessageResponse.class);
        ResponseBody errorBody = response.errorBody();

        // The deletion is subscribed without waiting, so it may still be running when the
        // exception below reaches the caller.
        if (response.code() == 412) {
            // Remove the images of the tracker entry.
            db.trackerEntryDao().removeImagesForTrackerEntity(currentImageEntity.getTrackerEntryId()).subscribe();
        }

        // Reached for every status other than the early return, including 2xx responses without
        // ids.
        throw new HttpRestApiException(response.code(), errorBody, "Unexpected error pushing image, ignoring.");
    }
}
