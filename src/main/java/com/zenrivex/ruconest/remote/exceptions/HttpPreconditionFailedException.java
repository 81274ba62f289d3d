/*
 * Thrown by the photo upload handler for a 412 reply; it only forwards the code, body and message
 * to HttpRestApiException.
 */
package com.zenrivex.ruconest.remote.exceptions;

import okhttp3.ResponseBody;

public class HttpPreconditionFailedException extends HttpRestApiException {

    public HttpPreconditionFailedException(int statusCode, ResponseBody body, String message) {
        super(statusCode, body, message);
    }

}
