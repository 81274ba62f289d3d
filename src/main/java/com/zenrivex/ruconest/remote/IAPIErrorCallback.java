/*
 * Single-method callback that is handed the Throwable when an operation fails.
 */
package com.zenrivex.ruconest.remote;

public interface IAPIErrorCallback {

    void onError(Throwable throwable);
}
