/*
 * Contract for a sync source, whose update() runs one sync pass.
 */
package com.zenrivex.ruconest.sync;

import io.reactivex.Completable;

public interface ISyncProvider {
    Completable update();
}
