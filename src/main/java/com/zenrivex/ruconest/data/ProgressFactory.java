package com.zenrivex.ruconest.data;

import android.content.SharedPreferences;
import android.util.Log;

import com.zenrivex.ruconest.data.model.achievements.ProgressAggregator;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Hands out the one ProgressAggregator kept for a SharedPreferences object. It is read once from
 * the JSON the progress updaters save under ProgressAggregator.getKEY(); later calls return the
 * same instance, so every caller works on, and saves, the same progress.
 */
public class ProgressFactory {
    private static final String TAG = "ProgressFactory";

    private static final Map<SharedPreferences, ProgressAggregator> _instances = new WeakHashMap<>();

    public static synchronized ProgressAggregator getInstance(SharedPreferences prefs) {
        ProgressAggregator progress = _instances.get(prefs);
        if (progress == null) {
            progress = load(prefs);
            _instances.put(prefs, progress);
        }
        return progress;
    }

    private static ProgressAggregator load(SharedPreferences prefs) {
        String json = prefs.getString(ProgressAggregator.getKEY(), null);
        if (json != null) {
            JsonAdapter<ProgressAggregator> adapter = new Moshi.Builder().build().adapter(ProgressAggregator.class);
            try {
                ProgressAggregator progress = adapter.fromJson(json);
                if (progress != null) {
                    return progress;
                }
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "Unable to read the stored progress: " + e.getMessage());
            }
        }
        return new ProgressAggregator();
    }
}
