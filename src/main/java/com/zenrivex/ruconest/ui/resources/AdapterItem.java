/*
 * Holds a non-null value together with an integer view type, both fixed at construction and
 * returned unchanged by the two getters.
 */
package com.zenrivex.ruconest.ui.resources;

import androidx.annotation.NonNull;

class AdapterItem<T> {
    @NonNull
    private final T _value;
    private final int _viewType;

    AdapterItem(@NonNull T value, int viewType) {
        _value = value;
        _viewType = viewType;
    }

    @NonNull
    public T getValue() {
        return _value;
    }

    public int getType() {
        return _viewType;
    }
}
