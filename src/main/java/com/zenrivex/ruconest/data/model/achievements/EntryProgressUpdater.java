/*
 * Awards the tracker badges from the aggregator's tracker entry count, saves the aggregator, and
 * returns the highest badge added in this call, or null.
 */
package com.zenrivex.ruconest.data.model.achievements;

import android.content.SharedPreferences;

public class EntryProgressUpdater extends AbstractProgressUpdater{


    public EntryProgressUpdater(SharedPreferences sharedPreferences) {
        super(sharedPreferences);
    }

    @Override
    public String update(ProgressAggregator progress) {
        String achievedBadge = null;
        // Once gold is held, the method neither changes nor saves anything.
        if (!progress.getEarnedBadges().contains(Achievements.BADGE_TRACKER_GOLD)) {
            // bronze
            if (progress.getTrackerEntryCount() > 0 &&
                    !progress.getEarnedBadges().contains(Achievements.BADGE_TRACKER_BRONZE)) {
                progress.addEarnedBadge(Achievements.BADGE_TRACKER_BRONZE);
                achievedBadge = Achievements.BADGE_TRACKER_BRONZE;
            }
            // silver
            if (progress.getTrackerEntryCount() >= 5&&
                    !progress.getEarnedBadges().contains(Achievements.BADGE_TRACKER_SILVER)) {
                progress.addEarnedBadge(Achievements.BADGE_TRACKER_SILVER);
                achievedBadge = Achievements.BADGE_TRACKER_SILVER;
            }
            // gold
            if (progress.getTrackerEntryCount() >= 15) {
                progress.addEarnedBadge(Achievements.BADGE_TRACKER_GOLD);
                achievedBadge = Achievements.BADGE_TRACKER_GOLD;
            }

            this.save(progress);
        }

        return achievedBadge;
    }
}
