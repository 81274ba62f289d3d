/*
 * Awards the binge badges from the size of the aggregator's video list, saves the aggregator, and
 * returns the highest badge added in this call, or null.
 */
package com.zenrivex.ruconest.data.model.achievements;

import android.content.SharedPreferences;

public class VideoProgressUpdater extends AbstractProgressUpdater {

    public VideoProgressUpdater(SharedPreferences sharedPreferences) {
        super(sharedPreferences);
    }

    @Override
    public String update(ProgressAggregator progress) {
        String achievedBadge = null;
        // Once gold is held, nothing is checked or saved and null is returned.
        if (!progress.getEarnedBadges().contains(Achievements.BADGE_BINGE_GOLD)) {
            // bronze
            if (progress.getVideos().size() > 0 &&
                    !progress.getEarnedBadges().contains(Achievements.BADGE_BINGE_BRONZE)) {
                progress.addEarnedBadge(Achievements.BADGE_BINGE_BRONZE);
                achievedBadge = Achievements.BADGE_BINGE_BRONZE;
            }
            // silver
            if (progress.getVideos().size() >= 3 &&
                    !progress.getEarnedBadges().contains(Achievements.BADGE_BINGE_SILVER)) {
                progress.addEarnedBadge(Achievements.BADGE_BINGE_SILVER);
                achievedBadge = Achievements.BADGE_BINGE_SILVER;
            }
            // gold
            if (progress.getVideos().size() >= 7) {
                progress.addEarnedBadge(Achievements.BADGE_BINGE_GOLD);
                achievedBadge = Achievements.BADGE_BINGE_GOLD;
            }

            this.save(progress);
        }

        return achievedBadge;
    }

}
