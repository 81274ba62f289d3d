/*
 * Reads a T either by refresh flag or against a time threshold, and writes one back.
 */
package com.zenrivex.ruconest.data;

import io.reactivex.Completable;
import io.reactivex.Observable;

import org.threeten.bp.LocalDateTime;

public interface INetworkResourceProvider<T> {
    Observable<T> get(boolean shouldRefresh);
    Observable<T> get(LocalDateTime threshold);
    Completable set(T dto);
}
