/*
 * Base for the badge updaters: each subclass decides in update which badges the ProgressAggregator
 * has earned, then calls save, which serializes the whole aggregator with Moshi and stores the
 * JSON in SharedPreferences under ProgressAggregator's key.
 */
package com.zenrivex.ruconest.data.model.achievements;

import android.content.SharedPreferences;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

public abstract class AbstractProgressUpdater implements IProgressUpdater {

    private final SharedPreferences _prefs;

    AbstractProgressUpdater(SharedPreferences sharedPreferences) {
        _prefs = sharedPreferences;
    }

    @Override
    public abstract String update(ProgressAggregator progress);

    void save(ProgressAggregator progress) {
        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<ProgressAggregator> jsonAdapter = moshi.adapter(ProgressAggregator.class);

        String achievementsJson = jsonAdapter.toJson(progress);
        // apply returns at once and writes to disk in the background.
        _prefs.edit().putString(ProgressAggregator.getKEY(), achievementsJson).apply();
    }
}
