/*
 * Inspects the response to posting a daily tracker entry. A 2xx with a null body throws, and one
 * whose body has success true returns, including 206. The error body is then read. Two exact 400
 * messages are absorbed, one of them by deleting the local entry and its images. A 412 clears
 * needsPush. A 422 clears needsPush and throws. Any other code with an error body throws "Unknown
 * error.", and without an error body the method returns.
 */
package com.zenrivex.ruconest.remote.errorhandler;

import android.util.Log;

import com.zenrivex.ruconest.data.persistence.AppDatabase;
import com.zenrivex.ruconest.data.persistence.entities.TrackerEntity;
import com.zenrivex.ruconest.remote.exceptions.HttpRestApiException;
import com.zenrivex.ruconest.remote.model.response.APISuccessIdMessageResponse;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class PostMyDailyTrackerErrorHandler {

    private static final String TAG = "PostMyDailyTrackerErrorHandler";

    public static void handle(Response<APISuccessIdMessageResponse> response, TrackerEntity currentEntity, AppDatabase db)
            throws Exception {
        if (response.isSuccessful()) {
            APISuccessIdMessageResponse messageResponse = response.body();

            if (messageResponse == null)
                throw new Exception("Missing response body.");

            if (messageResponse.success) {
                // Unlike the document handlers, a 206 is logged and accepted.
                if (response.code() == 206) {
                    Log.e(TAG, "#handle(): Received 206, ignoring!");
                    return;
                }
                Log.d(TAG, "#handle(): Nothing to do here.");
                return;
            }
        }

        // Prepare to retrieve the error body.
        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<APISuccessIdMessageResponse> jsonAdapter = moshi.adapter(APISuccessIdMessageResponse.class);
        ResponseBody errorBody = response.errorBody();

        APISuccessIdMessageResponse messageResponse;
        if (errorBody != null) {
            messageResponse = jsonAdapter.fromJson(errorBody.string());
            // The message is empty when parsing gives no object, and can still be null when the
            // JSON has no message, which is why it is null-checked below.
            String message = messageResponse != null ? messageResponse.message : "";
            switch (response.code()) {
                case 400:
                    if (message != null) {
                        // The match is exact and case-sensitive, so any other wording breaks out
                        // of the switch and reaches the generic throw.
                        if (message.equals("Problem saving medications")) {
                            Log.d(TAG, "#handle(): Ignoring 400 error: " + message);
                            return;
                        } else if (message.equals("Error finding Daily Tracker")) {
                            // Server says this entry does not exist, so remove it.
                            Log.d(TAG, "#handle(): Could not find tracker entry, probably already deleted. Removing.");
                            // The images are removed first and the entry second, chained with
                            // andThen. The chain is subscribed without waiting.
                            db.trackerEntryDao().removeImagesForTrackerEntity(currentEntity.id)
                                    .andThen(db.trackerEntryDao().removeById(currentEntity.id)).subscribe();
                            return;
                        }
                    }
                    // Leads to the "Unknown error." throw below.
                    break;
                case 412:
                    Log.d(TAG, "#handle(): Conflict with server. Remove needs_push, refresh on pull. " + message);
                    // The caller's entity is changed in place, and the update is not awaited
                    // before returning.
                    currentEntity.needsPush = false;
                    db.trackerEntryDao().updateTrackerEntity(currentEntity).subscribe();
                    return;
                case 422:
                    // Avoid trying to push faulty entry later.
                    Log.e(TAG, "#handle(): Removing the needs_push flag to avoid retrying an entry that is known to fail.");
                    // needsPush is cleared before the throw, so a later sync does not retry an
                    // entry the server has rejected.
                    currentEntity.needsPush = false;
                    db.trackerEntryDao().updateTrackerEntity(currentEntity).subscribe();
                    throw new HttpRestApiException(422, errorBody, "Invalid data provided: " + message);
            }
            // Reached by a 400 with any other message and by every code not listed in the switch.
            throw new HttpRestApiException(response.code(), errorBody, "Unknown error.");
        }
    }
}
