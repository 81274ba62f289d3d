/*
 * OkHttp interceptor that passes successful responses through and turns selected error status
 * codes into typed exceptions. For a failed response it first reads the body, without consuming
 * it, into a message response. It then picks an exception by status: 400, 401, 404 and 500 throw,
 * and any other code returns the response unchanged for the caller to handle.
 */
package com.zenrivex.ruconest.remote;

import android.util.Log;

import com.zenrivex.ruconest.remote.exceptions.HttpBadRequestException;
import com.zenrivex.ruconest.remote.exceptions.HttpInternalServerErrorException;
import com.zenrivex.ruconest.remote.exceptions.HttpNotAuthorizedException;
import com.zenrivex.ruconest.remote.exceptions.HttpNotFoundException;
import com.zenrivex.ruconest.remote.model.response.APISuccessMessageResponse;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;

public class HttpErrorInterceptor implements Interceptor {

    private final static String TAG = "HttpErrorInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Log.d(TAG, "#intercept()");
        Response response = chain.proceed(chain.request());
        if (response.isSuccessful()) {
            Log.d(TAG, "Response is successful, nothing to do here.");
            return response;
        }
        Log.d(TAG, "Error: " + response.code());

        ResponseBody body = response.body();
        // Parsed before the switch so each exception can carry the server's message; when parsing
        // fails the fallback message is used.
        APISuccessMessageResponse apiResponse = getAPIResponse(response);

        switch (response.code()) {
            case 400:
                throw new HttpBadRequestException(400, body, apiResponse.message);
            case 401:
                // Unlike the other cases, 401 passes only the message, not the status code or the
                // body.
                throw new HttpNotAuthorizedException(apiResponse.message);
            case 404:
                throw new HttpNotFoundException(404, body, apiResponse.message);
            case 500:
                throw new HttpInternalServerErrorException(500, body, apiResponse.message);
            default:
                return response;
        }
    }

    private static APISuccessMessageResponse getAPIResponse(Response response) throws IOException {

        ResponseBody body = response.body();
        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<APISuccessMessageResponse> jsonAdapter = moshi.adapter(APISuccessMessageResponse.class);
        // Default result, returned when there is no body or the JSON cannot be decoded.
        APISuccessMessageResponse apiResponse = new APISuccessMessageResponse();
        apiResponse.message = "Something went wrong!";
        apiResponse.success = false;

        if (body != null) {
            BufferedSource source = body.source();
            // Requests up to Long.MAX_VALUE bytes so the whole body is buffered before the copy is
            // read.
            source.request(Long.MAX_VALUE);
            // Read a copy of the buffer so the body stays consumable downstream
            String bodyString = source.getBuffer().clone().readString(StandardCharsets.UTF_8);
            Log.e(TAG, "Body: " + bodyString);
            try {
                apiResponse = jsonAdapter.fromJson(bodyString);
            } catch (Exception e) {
                Log.d(TAG, "Tried, and failed, to decode 'ERROR' type response.");
            }
        }

        return apiResponse;
    }
}
