/*
 * Extends IOException directly, not HttpRestApiException, so it carries a message but no status
 * code or body.
 */
package com.zenrivex.ruconest.remote.exceptions;

import java.io.IOException;

public class HttpNotAuthorizedException extends IOException {

    public HttpNotAuthorizedException(String message) {
        super(message);
    }
}
