/*
 * Checks replies to a user profile update with two overloads that open the same way: a successful
 * reply must have a body, and a body with success set returns at once. Otherwise the error body,
 * when present, is parsed into a message and the status code decides what happens. The overload
 * that takes the local entity and database clears the entity's needs-push flag on 412 and throws
 * IllegalArgumentException on 422. The overload with only the response throws
 * IllegalArgumentException on 400 or 422. Any other code returns quietly.
 */
package com.zenrivex.ruconest.remote.errorhandler;

import android.util.Log;

import com.zenrivex.ruconest.data.persistence.AppDatabase;
import com.zenrivex.ruconest.data.persistence.entities.UserProfileEntity;
import com.zenrivex.ruconest.remote.model.response.APISuccessMessageResponse;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class PutPatientUserErrorHandler {

    private final static String TAG = "PutPatientUserErrorHandler";

    public static void handle(Response<APISuccessMessageResponse> response, UserProfileEntity entity, AppDatabase database) throws Exception {
        if (response.isSuccessful()) {
            APISuccessMessageResponse body = response.body();
            // A 2xx reply with no body is treated as an error rather than as a success.
            if (body == null) {
                throw new Exception("Missing response body");
            }
            // When success is false on a 2xx reply, handling falls through. Retrofit gives no
            // error body for successful codes, so the method then returns without throwing.
            if (body.success) {
                Log.d(TAG, "#handle(): Nothing to do here.");
                return;
            }
        }
        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<APISuccessMessageResponse> errorAdapter = moshi.adapter(APISuccessMessageResponse.class);
        ResponseBody errorBody = response.errorBody();
        if (errorBody != null) {
            try {
                APISuccessMessageResponse errorResponse = errorAdapter.fromJson(errorBody.string());
                switch (response.code()) {
                    case 412:
                        Log.d(TAG, "#handle(): 412");
                        // Clear the "needs push" flag on the local profile.
                        UserProfileEntity newEntity = new UserProfileEntity
                                .Builder()
                                .from(entity)
                                .setNeedsPush(false)
                                .build();
                        // blockingAwait() waits for the update to finish, so the flag is cleared
                        // before handle returns. A failed update surfaces as an exception thrown
                        // from here.
                        database.profileDao()
                                .updateProfile(newEntity)
                                .blockingAwait();
                        break;
                    case 422:
                        // Example: an error body whose message is "Bad dose" gives "Invalid
                        // profile data provided: Bad dose". A body that does not parse leaves the
                        // suffix empty.
                        String message = errorResponse != null ? errorResponse.message : "";
                        throw new IllegalArgumentException("Invalid profile data provided: " + message);
                }
            } catch (Exception e1) {
                throw e1;
            }
        }

    }

    /**
     * Same opening checks, for callers with no local entity to update. 412 is not handled here;
     * only 400 and 422 throw.
     */
    public static void handle(Response<APISuccessMessageResponse> response) throws Exception {
        if (response.isSuccessful()) {
            APISuccessMessageResponse body = response.body();
            if (body == null) {
                throw new Exception("Missing response body");
            }
            if (body.success) {
                Log.d(TAG, "#handle(): Nothing to do here.");
                return;
            }
        }
        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<APISuccessMessageResponse> errorAdapter = moshi.adapter(APISuccessMessageResponse.class);
        ResponseBody errorBody = response.errorBody();
        if (errorBody != null) {
            try {
                APISuccessMessageResponse errorResponse = errorAdapter.fromJson(errorBody.string());
                switch (response.code()) {
                    case 400:
                        String message = errorResponse != null ? errorResponse.message : "";
                        // 400 and 422 differ only in the message prefix, so a caller catching
                        // IllegalArgumentException must read the message to tell them apart.
                        throw new IllegalArgumentException("Bad request: " + message);
                    case 422:
                        message = errorResponse != null ? errorResponse.message : "";
                        throw new IllegalArgumentException("Invalid profile data provided: " + message);
                }
            } catch (Exception e1) {
                throw e1;
            }
        }

    }

}
