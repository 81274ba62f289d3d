/*
 * Carries an HTTP status code and response body alongside the message, and can be thrown wherever
 * IOException is declared.
 */
package com.zenrivex.ruconest.remote.exceptions;

import java.io.IOException;

import okhttp3.ResponseBody;

public class HttpRestApiException extends IOException {

    private int _statusCode;
    /**
     * May be null: the handlers pass null for their fallback "Unknown error" throws.
     */
    private ResponseBody _body;

    public HttpRestApiException(int statusCode, ResponseBody body, String message) {
        super(message);

        _statusCode = statusCode;
        _body = body;
    }

    public int getStatusCode() {
        return _statusCode;
    }

    public ResponseBody getBody() {
        return _body;
    }
}
