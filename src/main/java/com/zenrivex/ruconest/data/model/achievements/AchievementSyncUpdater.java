/*
 * Awards nothing: update only persists the aggregator through save and returns an empty string
 * instead of null or a badge name.
 */
package com.zenrivex.ruconest.data.model.achievements;

import android.content.SharedPreferences;

public class AchievementSyncUpdater extends AbstractProgressUpdater {

    public AchievementSyncUpdater(SharedPreferences sharedPreferences) {
        super(sharedPreferences);
    }

    @Override
    public String update(ProgressAggregator progress) {
        save(progress);

        return "";
    }
}
