/*
 * Inspects the response to a batch image upload. Success with success true returns at once. A 207
 * with a body re-flags for push the images whose names the server lists. The error body is then
 * parsed: 412 and 422 remove every image of the batch locally and throw. All other cases return
 * normally.
 */
package com.zenrivex.ruconest.remote.errorhandler;

import android.util.Log;

import com.zenrivex.ruconest.data.persistence.AppDatabase;
import com.zenrivex.ruconest.data.persistence.entities.TrackerImageEntity;
import com.zenrivex.ruconest.remote.exceptions.HttpPreconditionFailedException;
import com.zenrivex.ruconest.remote.exceptions.HttpRestApiException;
import com.zenrivex.ruconest.remote.model.response.APISuccessIdsMessageResponse;
import com.zenrivex.ruconest.remote.model.response.APISuccessMessageResponse;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class PostImagesErrorHandler {

    private static final String TAG = "PostImagesHandler";

    public static void handle(Response<APISuccessIdsMessageResponse> response,
                              List<TrackerImageEntity> trackerImageEntities,
                              AppDatabase db)
            throws Exception {
        Log.d(TAG, "#handle()");

        if (response.isSuccessful() && response.body() != null) {
            if (response.body().success) {
                    Log.d(TAG, "#handle(), nothing to do, returning.");
                    return;
            }
        }

        // A 200 whose body has success false is only logged. Its error body is null, so the method
        // then returns without throwing.
        if (response.code() == 200 && response.body() != null) {
            Log.d(TAG, "Received 200: " +  response.body().message);
        }

        // The body's ids must be non-null here, since Arrays.stream would throw on null.
        if (response.code() == 207 && response.body() != null) {
            // Keeps the entities whose name equals the name of any returned id. For example, ids
            // named a.jpg and c.jpg against entities a.jpg and b.jpg keep only a.jpg. Each entity
            // scans the whole id array.
            List<TrackerImageEntity> filteredList = trackerImageEntities.stream()
                    .filter(entity -> Arrays.stream(response.body().ids)
                            .map(reponseId -> reponseId.name)
                            .anyMatch(idName -> idName.equals(entity.getName())))
                    .collect(Collectors.toList());
            filteredList.forEach(entity -> {
                        TrackerImageEntity newEntity = new TrackerImageEntity.Builder(entity)
                                .setNeedsPush(true)
                                .build();
                        // blockingGet waits for each write, so every re-flagged image is stored
                        // before the method goes on.
                        db.imageDao().addOrReplace(newEntity).blockingGet();
            });
            Log.d(TAG, "Received 207: " +  response.body().message);
        }

        // Prepare to retrieve the error body.
        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<APISuccessMessageResponse> jsonAdapter = moshi.adapter(APISuccessMessageResponse.class);
        // A 207 is a 2xx status with no error body, so after re-flagging the method returns
        // without throwing.
        ResponseBody errorBody = response.errorBody();

        if (errorBody != null) {
            APISuccessMessageResponse messageResponse;
            messageResponse = jsonAdapter.fromJson(errorBody.string());
            switch (response.code()) {
                case 412:
                    Log.e(TAG, "Maximum number of images reached. You must delete images before adding more.");
                    // Each removal is subscribed without waiting, so the exception may reach the
                    // caller before the rows are gone.
                    trackerImageEntities.forEach(entity -> db.imageDao().remove(entity.getId()).subscribe());
                    String message = messageResponse != null ? messageResponse.message : "";
                    throw new HttpPreconditionFailedException(412, errorBody, message);
                case 422:
                    Log.e(TAG, "#handle(): Invalid data.");
                    // As with 412, the whole batch is dropped locally, not just the images the
                    // server rejected.
                    trackerImageEntities.forEach(entity -> db.imageDao().remove(entity.getId()).subscribe());
                    throw new HttpRestApiException(422, errorBody, "Invalid data, try again.");
            }
        }
    }
}
