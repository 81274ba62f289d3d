/*
 * Moshi adapter reading a long from JSON string text; a null string yields 0, and non-numeric text
 * makes Long.valueOf throw NumberFormatException.
 */
package com.zenrivex.ruconest.data.model.jsonadapter;

import com.squareup.moshi.FromJson;

public class NullableLongAdapter {
    @FromJson public Long fromJson(String jsonLong) {
        if (jsonLong == null) {
            return 0L;
        }

        return Long.valueOf(jsonLong);
    }
}
