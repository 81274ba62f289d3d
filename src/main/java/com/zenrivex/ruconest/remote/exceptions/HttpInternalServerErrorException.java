/*
 * Subtype of HttpRestApiException with no state of its own; the constructor only forwards the
 * code, body and message.
 */
package com.zenrivex.ruconest.remote.exceptions;

import okhttp3.ResponseBody;

public class HttpInternalServerErrorException extends HttpRestApiException {

    public HttpInternalServerErrorException(int statusCode, ResponseBody body, String message) {
        super(statusCode, body, message);
    }
}
