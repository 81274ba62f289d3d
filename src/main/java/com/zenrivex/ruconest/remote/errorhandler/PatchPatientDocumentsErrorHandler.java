/*
 * Inspects the response to patching patient documents. A 2xx with a null body throws, and a 206
 * throws even when success is true; any other 2xx with success true returns. Otherwise the error
 * body is parsed. On 412 the entity is saved with needs_push false. On 422 an HttpRestApiException
 * carrying the server's message is thrown. Other codes, a 2xx with success false, or a missing
 * error body all return without throwing.
 */
package com.zenrivex.ruconest.remote.errorhandler;

import android.util.Log;

import com.zenrivex.ruconest.data.persistence.AppDatabase;
import com.zenrivex.ruconest.data.persistence.entities.DocumentsEntity;
import com.zenrivex.ruconest.remote.exceptions.HttpRestApiException;
import com.zenrivex.ruconest.remote.model.response.APISuccessMessageResponse;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class PatchPatientDocumentsErrorHandler {

    private static final String TAG = "PatchPatientDocumentsErrorHanlder";

    public static void handle(Response<APISuccessMessageResponse> response, DocumentsEntity currentEntity, AppDatabase db)
            throws Exception {
        if (response.isSuccessful()) {
            APISuccessMessageResponse messageResponse = response.body();

            if (messageResponse == null)
                throw new Exception("Missing response body");

            if (messageResponse.success) {
                if (response.code() == 206) {
                    Log.d(TAG, "Not uploaded but inserted???");
                    // A 206 counts as a failure here even though the body reports success.
                    throw new HttpRestApiException(206, null, "Unexpected Error.");
                }
                Log.d(TAG, "#handle(): Nothing to do here.");
                return;
            }
        }

        // Prepare to retrieve the error body.
        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<APISuccessMessageResponse> jsonAdapter = moshi.adapter(APISuccessMessageResponse.class);
        // The error body is null for successful responses, so a 2xx with success false returns
        // silently.
        ResponseBody errorBody = response.errorBody();

        if (errorBody != null) {
            APISuccessMessageResponse messageResponse;
            // string() reads the error body once; the parsed message is only used by the 422
            // branch.
            messageResponse = jsonAdapter.fromJson(errorBody.string());
            switch (response.code()) {
                case 412:
                    // The caller's entity is changed in place before it is saved, so the caller
                    // also sees needs_push as false.
                    currentEntity.needs_push = false;
                    Log.d(TAG, "#handle(): 412");
                    // Keep the entry locally but stop pushing it.
                    db.DocumentsDao().set(currentEntity).blockingAwait();
                    return;
                case 422:
                    // The message is empty when the error body did not parse into an object.
                    String message = messageResponse != null ? messageResponse.message : "";
                    throw new HttpRestApiException(422, errorBody, "Invalid document data provided: " + message);
            }
        }
    }
}
