/*
 * Interprets responses to the image metadata and image data fetches. Both return at once on 200
 * with a body. For metadata only, 204 means the server holds no images for fieldName. Local images
 * under that field that are not waiting to be pushed are then deleted. No status code makes either
 * method throw.
 */
package com.zenrivex.ruconest.remote.errorhandler;

import android.util.Log;

import com.zenrivex.ruconest.data.persistence.AppDatabase;
import com.zenrivex.ruconest.remote.model.RemotePhoto;
import com.zenrivex.ruconest.remote.model.RemotePhotosMetadata;

import java.util.List;

import retrofit2.Response;

public class GetImagesErrorHandler {

    private static final String TAG = "GetImagesErrorHandler";

    /**
     * Status codes other than 200 and 204 return without any action.
     */
    public static void handleImageMetadata(Response<List<RemotePhotosMetadata>> response,
                                             String fieldName, AppDatabase db) throws Exception {
        Log.d(TAG, "#handleImageMetatadata()");

        if (response.isSuccessful() && response.body() != null) {
            if (response.code() == 200) {
                Log.d(TAG, "#handle(), nothing to do, returning.");
                return;
            }
        }

        // A 204 carries no body, so it fails the first check and is handled here.
        if (response.isSuccessful()) {
            if (response.code() == 204) {
                Log.d(TAG, "#handle(), no images on remote, delete uploaded images from local db.");
                // blockingGet waits for the delete, so the local table is already updated when the
                // method returns. Images still flagged for push are kept, so pending uploads
                // survive the wipe.
                db.imageDao().removeByFieldNameAndNotNeedsPush(fieldName).blockingGet();
                return;
            }
        }
    }

    /**
     * Only logs: every status code returns normally and nothing local is changed.
     */
    public static void handleImageData(Response<List<RemotePhoto>> response,
                                       String fieldName, AppDatabase db)
            throws Exception {
        Log.d(TAG, "#handle()");

        if (response.isSuccessful() && response.body() != null) {
            if (response.code() == 200) {
                Log.d(TAG, "#handle(), nothing to do, returning.");
                return;
            }
        }

        if (response.isSuccessful()) {
            if (response.code() == 204) {
                Log.d(TAG, "#handle(), no images on remote");
                return;
            }
        }
    }

}
